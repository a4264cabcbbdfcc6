/*
 * Drives a settings screen that shows the current theme, language, passcode and automatic backup
 * state, and handles taps on its rows. A fresh SettingPresenter is built in every onResume.
 * initView reads that presenter, so the labels reflect values that may have changed on the
 * passcode or backup screens. onClick dispatches on the tapped view's id: a language dialog, the
 * passcode screen, a confirmed data reset, or the backup screen. The presenter reports back
 * through onSuccessSaveLanguage and onSuccessClearData.
 */
package com.chad.catatanbelanjaharian.sepaket.setting

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.sepaket.setting.googledrivebackup.GoogleDriveBackupActivity
import com.chad.catatanbelanjaharian.sepaket.setting.setpasscode.SetPasscodeActivity
import com.chad.catatanbelanjaharian.sepaket.splash.SplashActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.apache.commons.lang3.StringUtils

class SettingActivity : BaseActivity(), SettingView {

    private var tvTheme: TextView? = null
    private var tvLanguage: TextView? = null
    /**
     * Index into the language dialog's choices: 0 is English and 1 is Indonesia. The radio
     * selection writes it, and the OK button reads it.
     */
    private var checkedLanguage = 0
    private var tvSetPin: TextView? = null
    private var tvBackupGoogleDrive: TextView? = null
    private var tvShortcut: TextView? = null

    private var presenter: SettingPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting)
        title = getString(R.string.setting)
        setDisplayHome(true)
    }

    override fun onResume() {
        super.onResume()
        // It is recreated on each resume rather than in onCreate, so initView always works from
        // freshly read settings.
        presenter = SettingPresenter(this)
        presenter!!.onCreate(this)
        presenter!!.onResume()
    }

    override fun initView() {
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        // Both buttons are hidden, since this screen offers no sorting or searching.
        findViewById<View>(R.id.ibSort).visibility = View.GONE
        findViewById<View>(R.id.ibSearch).visibility = View.GONE
        tvTheme = findViewById(R.id.tvTheme)
        // A missing theme name is shown as "Red". A stored name is capitalized for display, so
        // "blue" becomes "Blue".
        if (presenter!!.themeName != null) {
            tvTheme?.text = StringUtils.capitalize(presenter!!.themeName)
        } else {
            tvTheme?.text = "Red"
        }
        tvLanguage = findViewById(R.id.tvLanguage)
        // Only "in", in any letter case, selects Indonesia. Every other value is shown as English
        // with index 0.
        checkedLanguage = if (presenter!!.language.equals("in", ignoreCase = true)) {
            tvLanguage?.text = "Indonesia"
            1
        } else {
            tvLanguage?.text = "English"
            0
        }
        tvSetPin = findViewById(R.id.tvSetPin)
        // Any non-null pin counts as an active passcode.
        if (presenter!!.pin != null) {
            tvSetPin?.text = getString(R.string.active)
        } else {
            tvSetPin?.text = getString(R.string.not_active)
        }
        tvBackupGoogleDrive = findViewById(R.id.tvBackupGoogleDrive)
        val autoBackup = presenter!!.autoBackup
        // Automatic backup counts as inactive when the value is null or "off" in any case. Any
        // other value shows it as active.
        if (autoBackup != null) {
            if (autoBackup.equals("off", ignoreCase = true)) {
                tvBackupGoogleDrive?.text = getString(R.string.not_active)
            } else {
                tvBackupGoogleDrive?.text = getString(R.string.active)
            }
        } else {
            tvBackupGoogleDrive?.text = getString(R.string.not_active)
        }
    }

    /**
     * Intentionally empty: no listeners are wired up here.
     */
    override fun initListener() {}
    fun onClick(v: View) {
        if (v.id == R.id.llSetLanguage) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.select_language))
            // Picking a radio item only updates checkedLanguage. Nothing is saved until OK is
            // pressed.
            builder.setSingleChoiceItems(arrayOf<CharSequence>("English", "Indonesia"), checkedLanguage) { _: DialogInterface?, which: Int -> checkedLanguage = which }
            // Index 0 saves "en", and any other index saves "in".
            builder.setPositiveButton(getString(R.string.ok)) { _: DialogInterface?, _: Int ->
                if (checkedLanguage == 0) {
                    presenter!!.saveLanguage("en")
                } else {
                    presenter!!.saveLanguage("in")
                }
            }
            builder.setNegativeButton(getString(R.string.cancel), null)
            val dialog = builder.create()
            dialog.show()
        } else if (v.id == R.id.llSetPasscode) {
            SetPasscodeActivity.start(this)
        } else if (v.id == R.id.llClearData) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.reset_data))
            builder.setMessage(getString(R.string.your_data_will_be_reset))
            builder.setPositiveButton(getString(R.string.yes)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                presenter!!.clearData()
            }
            builder.setNegativeButton(getString(R.string.no)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            val dialog = builder.create()
            // Touching outside the dialog does not dismiss it, so a reset only happens on Yes and
            // is avoided only by No or back.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } else if (v.id == R.id.llCreateBackup) {
            GoogleDriveBackupActivity.start(this)
        }
    }

    override fun onSuccessSaveLanguage() {
        // Returns to the splash screen after a language change so the app restarts in the new
        // language.
        SplashActivity.start(this)
    }

    override fun onSuccessClearData() {
        info(getString(R.string.success), getString(R.string.successfully_reset))
    }

    companion object {
        /**
         * Starts this screen from any Context. No extras are passed.
         */
        fun start(context: Context) {
            val starter = Intent(context, SettingActivity::class.java)
            context.startActivity(starter)
        }
    }
}
