/*
 * Exposes app-wide Android info read through the one Context held in MainApplication.CONTEXT:
 * package name, resources, assets, label, version name and a device id. Every getter goes through
 * context() on each call, so CONTEXT must be set before any of them is used.
 */
package com.chad.catatanbelanjaharian.helper

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Resources
import android.provider.Settings
import android.text.TextUtils
import com.chad.catatanbelanjaharian.MainApplication

object ApplicationHelper {

    fun context() : Context {
        // Throws NullPointerException if CONTEXT is still null when this is called.
        return MainApplication.CONTEXT!!
    }

    val packageName : String
        get() = context().packageName

    val resources : Resources
        get() = context().resources

    val assetManager : AssetManager
        get() = context().assets

    val lastPackageName: String
        get() {
            // For "a.b.c", lastIndexOf gives 3, plus one is 4, so the result is "c"; with no dot
            // it is -1 + 1 = 0 and the whole name is returned.
            val lastDot = packageName.lastIndexOf(".") + 1
            return packageName.substring(lastDot)
        }

    val name: String?
        get() {
            // Any lookup failure yields null instead of an exception.
            try {
                val pm = packageManager()
                val appInfo = pm.getApplicationInfo(packageName, 0)
                return appInfo.loadLabel(pm).toString()
            } catch (e: Exception) {
                return null
            }

        }

    val version: String?
        get() {
            try {
                val packageInfo = packageManager().getPackageInfo(packageName, 0) ?: return null
                return packageInfo.versionName
            } catch (e: Exception) { }
            return null
        }

    fun packageManager(): PackageManager {
        return context().packageManager
    }

    fun androidId(): String? {
        val androidId: String = Settings.Secure.getString(context().contentResolver, Settings.Secure.ANDROID_ID)

        if (TextUtils.isEmpty(androidId)) {
            return null
        }
        // An id equal to EMULATOR is treated the same as a missing one.
        if (EMULATOR == androidId) {
            return null
        }
        return androidId.toLowerCase()
    }

    private val EMULATOR = "9774d56d682e549c"

    fun getApplicationName(): String {
        // Fixed text, not read from the package label that name returns.
        return "Catatan Belanja"
    }
}
