/*
 * Holds one mutable global flag, true by default, that any code may change.
 */
package com.chad.catatanbelanjaharian.helper

class Constant {
    companion object {
        var IS_LOAD_ADS = true
    }
}
