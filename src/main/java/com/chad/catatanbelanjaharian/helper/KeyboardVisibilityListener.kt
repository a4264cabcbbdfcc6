/*
 * Callback pair that KeyboardVisibilityHelper calls when the keyboard appears or disappears.
 */
package com.chad.catatanbelanjaharian.helper

interface KeyboardVisibilityListener {
    fun onKeyboardShown()

    fun onKeyboardHidden()
}
