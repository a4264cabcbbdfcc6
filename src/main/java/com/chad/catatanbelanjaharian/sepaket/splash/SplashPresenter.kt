/*
 * Initialises the splash view and applies the app locale from the stored language preference. On
 * first run it stores Indonesian as the choice, so later launches take the second branch.
 */
package com.chad.catatanbelanjaharian.sepaket.splash

import android.content.Context
import com.chad.catatanbelanjaharian.helper.LocaleHelper
import com.chad.catatanbelanjaharian.helper.PreferenceHelper

class SplashPresenter(private val mView: SplashView) {

    var context: Context? = null
        private set
    private var preferences: PreferenceHelper? = null

    /**
     * context must be non-null, because setLanguage dereferences it with !!.
     */
    fun onCreate(context: Context?) {
        this.context = context
        preferences = PreferenceHelper(context)
        mView.initView()
        mView.initListener()
        setLanguage()
    }

    // defaults to Indonesian when no language has been stored yet
    private fun setLanguage() {
        if (preferences?.getString("key_language") == null) {
            LocaleHelper.setLocale(context!!, "in")
            preferences?.putString("key_language", "in")
        } else if (preferences!!.getString("key_language") == "in") {
            LocaleHelper.setLocale(context!!, "in")
        } else LocaleHelper.setLocale(context!!, "en")
    }
}
