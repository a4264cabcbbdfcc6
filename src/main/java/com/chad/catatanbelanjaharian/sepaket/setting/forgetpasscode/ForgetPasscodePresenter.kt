/*
 * Reads the security question, its answer and the PIN from preferences and hands them to the view.
 * onCreate must come first to set up the preference helper.
 */
package com.chad.catatanbelanjaharian.sepaket.setting.forgetpasscode

import android.content.Context
import com.chad.catatanbelanjaharian.helper.PreferenceHelper

class ForgetPasscodePresenter(private val mView: ForgetPasscodeView) {
    var context: Context? = null
        private set
    private var preferences: PreferenceHelper? = null

    fun onCreate(context: Context) {
        this.context = context
        preferences = PreferenceHelper(context)
        mView.initView()
        mView.initListener()

    }

    fun getData() {
        val question = preferences!!.getString("question_security")
        val answer = preferences!!.getString("answer_security")

        // With no stored question, the view gets nothing and keeps whatever it already held.
        if (question != null) {
            mView.onShowData(question, answer)
        }
    }

    fun getPin() {
        val oldPin = preferences!!.getString("pin")
        mView.onSuccessForgot(oldPin)
    }

}
