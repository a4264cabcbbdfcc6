/*
 * View contract that receives the stored passcode, which may be null.
 */
package com.chad.catatanbelanjaharian.sepaket.setting.setpasscode

import com.chad.catatanbelanjaharian.base.BaseView

interface SetPasscodeView : BaseView {
    fun onShowData(pin: String?)
}
