/*
 * Reports the device's Android API level from Build.VERSION.SDK_INT.
 */
package com.chad.catatanbelanjaharian.helper

import android.os.Build

object VersionHelper {
    fun sdk(): Int {
        return Build.VERSION.SDK_INT
    }
}
