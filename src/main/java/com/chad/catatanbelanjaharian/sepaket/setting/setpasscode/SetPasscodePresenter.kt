/*
 * Stores a passcode with its security question and answer in preferences, and hands the stored
 * passcode back to the view. onCreate must run first, because getPin and updatePin dereference the
 * preferences object it creates.
 */
package com.chad.catatanbelanjaharian.sepaket.setting.setpasscode

import android.content.Context
import com.chad.catatanbelanjaharian.helper.PreferenceHelper

class SetPasscodePresenter(private val mView: SetPasscodeView) {

    var context: Context? = null
        private set

    private var preferences: PreferenceHelper? = null

    fun onCreate(context: Context?) {
        this.context = context
        preferences = PreferenceHelper(context)
        mView.initView()
        mView.initListener()
    }

    fun getPin() {
        val pin = preferences!!.getString("pin")
        mView.onShowData(pin)
    }

    /**
     * pin must be non-null. question and answer are written as given, even when they are empty or
     * null.
     */
    fun updatePin(pin: String?, question: String?, answer: String?) {
        var pin = pin

        // an empty pin clears the stored one
        if (pin!!.length == 0)
            pin = null
        preferences!!.putString("pin", pin)
        preferences!!.putString("question_security", question)
        preferences!!.putString("answer_security", answer)
    }
}
