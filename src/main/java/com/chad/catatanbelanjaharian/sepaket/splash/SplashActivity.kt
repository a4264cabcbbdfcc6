/*
 * Shows a full-screen splash with the version and app name, then opens the passcode screen after
 * about two seconds. The presenter sets up the views and the language during onCreate. A
 * background thread runs the loop in run, which watches the shared isRun flag. onDestroy clears
 * that flag so the loop ends early.
 */
package com.chad.catatanbelanjaharian.sepaket.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.sepaket.passcode.PasscodeActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class SplashActivity : Activity(), SplashView, Runnable {

    private var presenter: SplashPresenter? = null
    /**
     * Volatile so the worker thread sees the write that onDestroy makes on the main thread.
     */
    @Volatile
    private var isRun = true
    private var seconds = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.splash)

        presenter = SplashPresenter(this)
        presenter!!.onCreate(this)

        // Runs run() on a new thread, which keeps the one-second sleeps off the main thread.
        Thread(this).start()
    }

    /**
     * Stops the worker, so a splash that is gone opens no passcode screen.
     */
    override fun onDestroy() {
        isRun = false
        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun initView() {
        try {
            val tvVersion = findViewById<TextView>(R.id.tvVersion)
            tvVersion.text = "Version 1.0.0"

            val tvAppName = findViewById<TextView>(R.id.tvAppName)
            tvAppName.text = "" + getString(R.string.app_name)
        } catch (e: Exception) {

        }
    }

    override fun initListener() {}

    override fun run() {

        while (isRun) {
            try {
                // The first pass sees 0 and the second sees 1. The third sees 2, so the passcode
                // screen opens after two one-second sleeps.
                if (seconds == 2) {
                    isRun = false // stop loop
                    PasscodeActivity.start(this) // move to passcode activity
                }
                // After stopping, the loop still counts and sleeps once more; it ends at the next
                // isRun check.
                seconds++
                Thread.sleep(1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    SplashActivity::class.java
                )
            )
        }
    }
}
