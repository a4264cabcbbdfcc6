/*
 * Lets the passcode presenter send the user past the lock.
 */
package com.chad.catatanbelanjaharian.sepaket.passcode

import com.chad.catatanbelanjaharian.base.BaseView

interface PasscodeView : BaseView {
    fun toGo()
}
