package com.chad.catatanbelanjaharian.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one SharedPreferences store. A key that was never stored reads as null (strings) or
 * false (booleans) unless a default is given.
 */
class PreferenceHelper(context: Context?) {
    private val preferences: SharedPreferences =
        context!!.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getString(key: String, default: String? = null): String? {
        return preferences.getString(key, default)
    }

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return preferences.getBoolean(key, default)
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }
}
