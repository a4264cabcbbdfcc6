/*
 * Callbacks the settings presenter invokes after clearing data or saving the language.
 */
package com.chad.catatanbelanjaharian.sepaket.setting

import com.chad.catatanbelanjaharian.base.BaseView

interface SettingView : BaseView {
    fun onSuccessClearData()
    fun onSuccessSaveLanguage()
}
