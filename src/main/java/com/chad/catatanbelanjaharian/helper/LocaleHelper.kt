package com.chad.catatanbelanjaharian.helper

import android.content.Context
import java.util.Locale

/**
 * Switches the app's resources to one language, so that screens opened afterwards read the
 * strings of values-<lang>.
 */
object LocaleHelper {

    fun setLocale(context: Context, lang: String) {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        for (resources in listOf(context.resources, context.applicationContext.resources)) {
            val configuration = resources.configuration
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    fun getLocale(context: Context): Locale {
        return context.resources.configuration.locale
    }
}
