/*
 * Backs the settings screen: reads the shortcut flag, PIN, theme name and auto-backup value from
 * preferences, switches the app language, and deletes all notes, items and preferences. onCreate
 * must run before anything else, because it sets the context, DAO session and preference helper
 * that the other members dereference with !!, then has the view build its widgets and listeners.
 */
package com.chad.catatanbelanjaharian.sepaket.setting

import android.content.Context
import com.chad.catatanbelanjaharian.MainApplication
import com.chad.catatanbelanjaharian.greendao.DaoSession
import com.chad.catatanbelanjaharian.helper.LocaleHelper
import com.chad.catatanbelanjaharian.helper.PreferenceHelper

class SettingPresenter(private val mView:SettingView) {
    var context: Context? = null
        private set
    private var daoSession: DaoSession? = null
    private var preferenceHelper: PreferenceHelper? = null

    fun onCreate(context: Context) {
        this.context = context
        daoSession = (context.applicationContext as MainApplication).daoSession
        preferenceHelper = PreferenceHelper(context)
        mView.initView()
        mView.initListener()

    }

    val shortcut: Boolean
        get() = preferenceHelper!!.getBoolean("isOnShortcut")

    val pin: String?
        get() = preferenceHelper!!.getString("pin")

    val themeName: String?
        get() = preferenceHelper!!.getString("themeNames")

    /**
     * Only a locale whose string form is exactly "in", in any case, gives "in"; a locale such as
     * "in_ID" or "en_US" gives "en".
     */
    val language: String
        get() = if (LocaleHelper.getLocale(context!!).toString().equals("in", ignoreCase = true)) {
            "in"
        } else "en"

    fun saveLanguage(lang: String) {
        preferenceHelper!!.putString("key_language", lang)
        if (lang.equals("in", ignoreCase = true)) {
            LocaleHelper.setLocale(context!!, "in")

        } else {
            LocaleHelper.setLocale(context!!, "en")
        }
        mView.onSuccessSaveLanguage()
    }

    fun onResume() {
        daoSession = (context!!.applicationContext as MainApplication).daoSession
        // Clearing the session drops its cached entities, so reads after returning to the screen
        // see the current database rows.
        daoSession!!.clear()
    }

    val autoBackup: String?
        get() = preferenceHelper!!.getString("autobackup_gdrive")

    fun clearData() {
        daoSession!!.noteDao
            .deleteAll()
        daoSession!!.itemDao.deleteAll()
        preferenceHelper!!.clear()
        mView.onSuccessClearData()
    }

}
