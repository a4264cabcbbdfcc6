/*
 * Callbacks for showing the security question and answer, and for revealing the recovered PIN.
 */
package com.chad.catatanbelanjaharian.sepaket.setting.forgetpasscode

import com.chad.catatanbelanjaharian.base.BaseView

interface ForgetPasscodeView : BaseView {
    fun onSuccessForgot(pin: String?)
    fun onShowData(question: String?, answer: String?)
}
