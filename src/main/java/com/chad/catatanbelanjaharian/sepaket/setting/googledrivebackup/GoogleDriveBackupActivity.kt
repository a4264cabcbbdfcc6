/*
 * Screen for connecting a Google account with Drive file access, running a manual backup or
 * restore, and choosing whether automatic backups run weekly, monthly or not at all. The activity
 * owns the sign-in client and widgets, hands all data work to GoogleDriveBackupPresenter, and gets
 * results back through the GoogleDriveBackupView callbacks, which dismiss the shared progress
 * dialog and refresh the screen. The auto-backup choice is stored through the presenter as "off",
 * "weekly" or "monthly", and getAutoBackup re-reads it after every change so the switch and
 * checkboxes always mirror the stored value. Whether the connect button signs in or out is decided
 * by its current text, which logged and notLogged set.
 */
package com.chad.catatanbelanjaharian.sepaket.setting.googledrivebackup

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Switch
import android.widget.TextView
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.sepaket.splash.SplashActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.api.services.drive.model.FileList

class GoogleDriveBackupActivity : BaseActivity(), GoogleDriveBackupView {

    private var presenter: GoogleDriveBackupPresenter? = null

    private var client: GoogleSignInClient? = null
    private var progressDialog: ProgressDialog? = null
    private var tvLastBackup: TextView? = null
    private var sAuto: Switch? = null
    private var cbWeekly: CheckBox? = null
    private var cbMonthly: CheckBox? = null
    private var btConnect: Button? = null

    /**
     * Index of the file picked in the restore dialog; it starts at 0 and is kept between dialogs,
     * so the last pick is preselected next time.
     */
    private var checkedFileRestore = 0

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, GoogleDriveBackupActivity::class.java)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.google_drive_backup)

        title = getString(R.string.google_drive_automated_backup)
        setDisplayHome(true)

        presenter = GoogleDriveBackupPresenter(this)
        presenter?.onCreate(this)

        // The DRIVE_FILE scope limits Drive access to files this app created or opened.
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope(Scopes.DRIVE_FILE))
            .build()
        client = GoogleSignIn.getClient(this, signInOptions)

        // Uses the cached account only, so opening the screen never shows the Google sign-in page
        // by itself.
        requestSignIn()
    }

    private fun requestSignIn() {
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account == null) {
            notLogged()
        } else {
            // No sign-in intent exists here because the account was already cached.
            presenter?.handleSignInResult(null)
            logged()
        }
    }

    private fun requestLogout() {
        try {
            // Sign-out finishes asynchronously; once it does, requestSignIn finds no account and
            // hides the signed-in controls, and the stored setting is reset to off before the
            // widgets are refreshed.
            client!!.signOut().addOnCompleteListener {
                requestSignIn()
                presenter?.saveAutoBackup("off")
                getAutoBackup()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notLogged() {
        cbWeekly?.visibility = View.GONE
        cbMonthly?.visibility = View.GONE
        btConnect?.text = getString(R.string.connect)
        btConnect?.setTextColor(resources.getColor(R.color.green))
        findViewById<View>(R.id.btBackup).visibility = View.GONE
        findViewById<View>(R.id.btRestore).visibility = View.GONE
        findViewById<View>(R.id.llAuto).visibility = View.GONE
    }

    private fun logged() {
        cbWeekly?.visibility = View.VISIBLE
        cbMonthly?.visibility = View.VISIBLE
        btConnect?.text = getString(R.string.logout)
        btConnect?.setTextColor(resources.getColor(R.color.red))
        findViewById<View>(R.id.btBackup).visibility = View.VISIBLE
        findViewById<View>(R.id.btRestore).visibility = View.VISIBLE
        findViewById<View>(R.id.llAuto).visibility = View.VISIBLE
        // Undoes what a cancelled sign-in greyed out.
        findViewById<View>(R.id.btBackup).setBackgroundResource(R.drawable.round_primary)
        findViewById<View>(R.id.btBackup).isEnabled = true
        findViewById<View>(R.id.btRestore).setBackgroundResource(R.drawable.round_primary)
        findViewById<View>(R.id.btRestore).isEnabled = true
    }

    /**
     * Does the same as the companion start, but needs an existing instance to call it.
     */
    fun start(context: Context) {
        context.startActivity(Intent(context, GoogleDriveBackupActivity::class.java))
    }

    override fun initView() {
        // initAds
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        findViewById<View>(R.id.ibSort).visibility = View.GONE
        findViewById<View>(R.id.ibSearch).visibility = View.GONE

        progressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.please_wait) + "...")
        }
        tvLastBackup = findViewById(R.id.tvLastBackup)
        sAuto = findViewById(R.id.sAuto)
        cbWeekly = findViewById(R.id.cbWeekly)
        cbMonthly = findViewById(R.id.cbMonthly)

        btConnect = findViewById(R.id.btConnect)
        // ORing in the flag adds the underline and keeps the flags the button already has.
        btConnect?.paintFlags = btConnect?.paintFlags!! or Paint.UNDERLINE_TEXT_FLAG

        getLastBackup()
        getAutoBackup()
    }

    private fun getAutoBackup() {
        cbWeekly?.isChecked = false
        cbMonthly?.isChecked = false

        // toString on a nullable value gives the text "null" when the presenter is null or returns
        // null, so a missing setting is checked by comparing with that string.
        val autoData = presenter?.getAutoBackup().toString()
        if (autoData != "null") {
            when {
                autoData.equals("off", ignoreCase = true) -> {
                    sAuto?.isChecked = false
                    cbWeekly?.isChecked = false
                    cbMonthly?.isChecked = false
                    findViewById<View>(R.id.llChecklist).visibility = View.GONE
                }
                autoData.equals("weekly", ignoreCase = true) -> {
                    sAuto?.isChecked = true
                    cbWeekly?.isChecked = true
                    cbMonthly?.isChecked = false
                    findViewById<View>(R.id.llChecklist).visibility = View.VISIBLE
                }
                else -> {
                    sAuto?.isChecked = true
                    cbWeekly?.isChecked = false
                    cbMonthly?.isChecked = true
                    findViewById<View>(R.id.llChecklist).visibility = View.VISIBLE
                }
            }
        } else {
            // Storing "off" means the next read takes the off branch instead of this one.
            presenter?.saveAutoBackup("off")
            sAuto?.isChecked = false
        }
    }

    private fun getLastBackup() {
        // Same "null" string check as in getAutoBackup; with no recorded backup the label shows "
        // -".
        var data = presenter?.getLastBackup().toString()
        if (data == "null") {
            data = " -"
        }
        tvLastBackup?.text = data
    }

    override fun initListener() {
        // Turning the switch on always starts with weekly. getAutoBackup sets the switch to the
        // state it already has, so the listener does not fire again and no loop follows.
        sAuto!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<View>(R.id.llChecklist).visibility = View.VISIBLE
                presenter!!.saveAutoBackup("weekly")
                getAutoBackup()
            } else {
                findViewById<View>(R.id.llChecklist).visibility = View.GONE
                presenter!!.saveAutoBackup("off")
                getAutoBackup()
            }
        }
    }

    /**
     * The branch is chosen by the clicked view's id; the two checkboxes behave like radio buttons,
     * so ticking one always clears the other.
     */
    fun onClick(v: View) {
        when {
            v.id == R.id.cbWeekly -> {
                cbWeekly?.isChecked = true
                cbMonthly?.isChecked = false
                presenter?.saveAutoBackup("weekly")
                getAutoBackup()
            }
            v.id == R.id.cbMonthly -> {
                cbWeekly?.isChecked = false
                cbMonthly?.isChecked = true
                presenter?.saveAutoBackup("monthly")
                getAutoBackup()
            }
            // The text comparison works because logged and notLogged set this button from the same
            // string resources it is compared with here.
            v.id == R.id.btConnect -> if (btConnect?.text.toString() == getString(R.string.connect)) {//signIn
                val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(Scope(Scopes.DRIVE_FILE))
                    .build()
                client = GoogleSignIn.getClient(this, signInOptions)
                // Request code 0 is the one onActivityResult matches to handle the sign-in result.
                startActivityForResult(client?.signInIntent, 0)
            } else {//signOut
                requestLogout()
            }
            v.id == R.id.btBackup -> {
                progressDialog?.show()
                presenter?.backupData()
            }
            v.id == R.id.btRestore -> {
                progressDialog?.show()
                presenter?.getListBackup()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any result other than RESULT_OK, such as the user cancelling, greys out and disables
            // backup and restore until logged runs again.
            0 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    presenter!!.handleSignInResult(data)
                    logged()
                }
                else -> {
                    findViewById<View>(R.id.btBackup).setBackgroundResource(R.drawable.round_gray)
                    findViewById<View>(R.id.btBackup).isEnabled = false
                    findViewById<View>(R.id.btRestore).setBackgroundResource(R.drawable.round_gray)
                    findViewById<View>(R.id.btRestore).isEnabled = false
                }
            }
        }
    }

    override fun onSuccessBackupData() {
        progressDialog?.dismiss()
        info(getString(R.string.success), getString(R.string.successfully_backup))
        getLastBackup()
    }

    /**
     * Called by the presenter when the network call fails; the dialog is dismissed first so it
     * does not stay on screen behind the error.
     */
    override fun noConnection() {
        progressDialog?.dismiss()
        failureTask(getString(R.string.no_connection_internet))

        //log out
        if (presenter?.getUsername() == null) {
            notLogged()
        }
    }

    override fun onSuccessGetListBackup(data: FileList) {
        // dismiss
        progressDialog!!.dismiss()

        // Example: with three backup files on Drive the dialog lists three names, indexed 0 to 2.
        val fileLength = data.files.size

        // collect data
        val files = Array(fileLength) { i -> "" + data.files[i].name }

        // open dialog
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.select_file))
        if (fileLength != 0) {
            // A pick is only remembered in checkedFileRestore; nothing is restored until OK is
            // pressed.
            builder.setSingleChoiceItems(files, checkedFileRestore) { _, which ->
                checkedFileRestore = which
            }
        } else {
            // With an empty list the dialog shows only a message, yet OK is still offered and the
            // check below turns it into a no-op.
            builder.setMessage(getString(R.string.no_data_available))
        }
        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            // the selection may point past the list, e.g. when no backup exists
            if (checkedFileRestore < fileLength) {
                progressDialog!!.show()
                // The restore is requested by the Drive file id, not by the name shown in the
                // list.
                presenter!!.restoreData(data.files[checkedFileRestore].id)
            }
        }
        builder.setNegativeButton(getString(R.string.close)) { _, _ -> }
        builder.create().show()
    }

    override fun onSuccessRestoreData() {
        progressDialog?.dismiss()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.success))
        builder.setMessage(getString(R.string.successfully_restore))
        // The dialog cannot be dismissed by tapping outside or back, so OK, which opens
        // SplashActivity, is the only way to leave it.
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.ok)) { _, _ -> SplashActivity.start(this) }
        builder.create().show()
    }

}
