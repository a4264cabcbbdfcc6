/*
 * Screen where the user sets, changes or removes the PIN together with a security question and
 * answer. onCreate builds the presenter, runs the presenter's onCreate with this view, and then
 * asks it for the stored PIN, which comes back through onShowData. A save passes all three fields
 * to the presenter's updatePin and then calls infoWithFinish with a success message.
 */
package com.chad.catatanbelanjaharian.sepaket.setting.setpasscode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.helper.ValidateHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class SetPasscodeActivity : BaseActivity(), SetPasscodeView {
    private var presenter: SetPasscodePresenter? = null
    private var etPin: EditText? = null
    private var etQuestion: EditText? = null
    private var etAnswer: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.set_passcode)
        title = getString(R.string.set_pin)
        setDisplayHome(true)
        presenter = SetPasscodePresenter(this)
        presenter!!.onCreate(this)
        presenter!!.getPin()
    }

    /**
     * Also loads the banner ad and hides ibSort and ibSearch, which this screen gives no action.
     */
    override fun initView() {
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        findViewById<View>(R.id.ibSort).visibility = View.GONE
        findViewById<View>(R.id.ibSearch).visibility = View.GONE
        etPin = findViewById(R.id.etPin)
        etQuestion = findViewById(R.id.etQuestion)
        etAnswer = findViewById(R.id.etAnswer)
    }

    override fun initListener() {

    }

    /**
     * An empty PIN removes the stored one; any other PIN needs 6 digits and a security question
     * and answer.
     */
    fun onClick(v: View) {
        // Each validate call can stop the save; a failing field returns before updatePin, so
        // nothing reaches the presenter.
        if (etPin!!.text.isNotEmpty()) {
            if (!ValidateHelper.validate(this, etPin!!, ValidateHelper.Type.PINLENGTH)) return
            if (!ValidateHelper.validate(this, etQuestion!!, ValidateHelper.Type.QUESTIONSECURITYEMPTY)) return
            if (!ValidateHelper.validate(this, etAnswer!!, ValidateHelper.Type.QUESTIONSECURITYEMPTY)) return
        }
        presenter!!.updatePin(etPin!!.text.toString(), etQuestion!!.text.toString(), etAnswer!!.text.toString())
        infoWithFinish(getString(R.string.success), getString(R.string.save_data_successful))
    }

    /**
     * The safe call drops a PIN that arrives before initView has assigned etPin instead of
     * throwing.
     */
    override fun onShowData(pin: String?) {
        etPin?.setText(pin)
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, SetPasscodeActivity::class.java)
            context.startActivity(starter)
        }
    }
}
