/*
 * Shows the stored security question and reveals the saved PIN when the typed answer matches.
 * onCreate sets the layout before creating the presenter, because the presenter's onCreate calls
 * back initView, which looks up the views. getData runs last so the question field exists when
 * onShowData fills it. The expected answer is kept in a field and checked in onClick, after which
 * the presenter sends back the PIN for display.
 */
package com.chad.catatanbelanjaharian.sepaket.setting.forgetpasscode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class ForgetPasscodeActivity : BaseActivity(), ForgetPasscodeView {
    private var presenter: ForgetPasscodePresenter? = null
    private var etQuestion: EditText? = null
    private var etAnswer: EditText? = null
    private var answer: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forget_passcode)
        title = getString(R.string.forgot_pin)
        setDisplayHome(true)
        presenter = ForgetPasscodePresenter(this)
        presenter!!.onCreate(this)
        presenter!!.getData()
    }

    override fun initView() {
        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        findViewById<View>(R.id.ibSort).visibility = View.GONE
        findViewById<View>(R.id.ibSearch).visibility = View.GONE
        etQuestion = findViewById(R.id.etQuestion)
        etAnswer = findViewById(R.id.etAnswer)

        etAnswer?.requestFocus()

    }

    override fun initListener() {

    }

    fun onClick(v: View) {
        // The comparison ignores case, so a stored "Blue" matches a typed "blue". If no answer is
        // stored, the null receiver equals only null, so no input matches.
        if (answer.equals(etAnswer!!.text.toString(), ignoreCase = true)) {
            presenter?.getPin()
        } else {
            failureTask(getString(R.string.question_is_wrong))
        }
    }

    override fun onSuccessForgot(pin: String?) {
        info(getString(R.string.success), "${getString(R.string.your_pin)} : $pin")
    }

    override fun onShowData(question: String?, answer: String?) {
        this.answer = answer
        etQuestion!!.setText("" + question)
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, ForgetPasscodeActivity::class.java)
            context.startActivity(starter)
        }
    }
}
