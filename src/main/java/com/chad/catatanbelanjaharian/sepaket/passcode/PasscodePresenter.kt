/*
 * Holds the PIN logic for the lock screen, reading the stored PIN from PreferenceHelper under the
 * key "pin". onCreate must run before getPin or checkPin, because it creates the preferences.
 */
package com.chad.catatanbelanjaharian.sepaket.passcode

import android.content.Context
import com.chad.catatanbelanjaharian.helper.PreferenceHelper

class PasscodePresenter(private val mView: PasscodeView) {
    var context: Context? = null
        private set
    private var preferences: PreferenceHelper? = null

    fun getPin() {
        if (preferences!!.getString("pin") == null) {
            mView.toGo()
        }
    }

    fun checkPin(pinUser: String) {
        // Compares ignoring case; a wrong entry does nothing.
        if (pinUser.equals(preferences!!.getString("pin"), true)) {
            mView.toGo()
        }
    }

    fun onCreate(context: Context?) {
        this.context = context
        preferences = PreferenceHelper(context)
        mView.initView()
        mView.initListener()
    }
}
