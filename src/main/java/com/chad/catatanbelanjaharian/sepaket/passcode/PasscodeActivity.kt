/*
 * Lock screen that stands before the main screen and lets the user in by PIN or by fingerprint. On
 * create, the presenter checks the stored PIN and moves on at once when none exists; otherwise
 * each change to a six-character entry is compared with it. On every resume, device checks show or
 * hide the fingerprint icon, an AES key is made in the Android keystore, and a cipher built from
 * it starts a fingerprint session that onPause cancels. Both paths end in toGo, which opens
 * MainActivity with the forwarded requestCode and finishes this task's stack.
 */
package com.chad.catatanbelanjaharian.sepaket.passcode

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.helper.FingerprintHandler
import com.chad.catatanbelanjaharian.helper.KeyboardVisibilityHelper
import com.chad.catatanbelanjaharian.helper.KeyboardVisibilityListener
import com.chad.catatanbelanjaharian.sepaket.main.MainActivity
import com.chad.catatanbelanjaharian.sepaket.setting.forgetpasscode.ForgetPasscodeActivity
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

class PasscodeActivity : BaseActivity(),
        KeyboardVisibilityListener,
        View.OnClickListener,
        FingerprintHandler.FingerprintHandlerListener,
        PasscodeView {

    private var etPin: EditText? = null

    private var presenter: PasscodePresenter? = null
    /**
     * Forwarded to MainActivity; start() never sets it, so a launch from there leaves it at 0.
     */
    private var requestCode: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full screen hides the status bar while the lock is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.passcode)

        try {
            requestCode = intent.getIntExtra("requestCode", 0)
        } catch (e: Exception) {
        }

        presenter = PasscodePresenter(this)
        presenter!!.onCreate(this)
        // Must follow presenter.onCreate, which loads the preferences; with no PIN saved, this
        // call already navigates away.
        presenter!!.getPin()
    }

    ////////////////////////////////////////////////////////////////////////////////
    // FINGERPRINT

    private var fingerprintManager: FingerprintManager? = null
    private var keyguardManager: KeyguardManager? = null
    private var keyStore: KeyStore? = null
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    private var cipher: Cipher? = null
    private var fingerprintHandler: FingerprintHandler? = null

    companion object {
        private const val KEY_NAME = "app_key"

        fun start(context: Context) {
            val intent = Intent(context, PasscodeActivity::class.java)
            // Clearing the task leaves the lock screen as the only activity, so Back cannot reach
            // the screens behind it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // FingerprintManager exists only from API 23, so older devices just hide the icon.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager


                // Each check in turn hides the icon: no sensor, no permission, no enrolled finger
                // or no secure lock screen; the icon shows only when all of them pass.
                if (!fingerprintManager!!.isHardwareDetected) {
                    findViewById<View>(R.id.ivFingerPrint).visibility = View.GONE
                } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {

                    findViewById<View>(R.id.ivFingerPrint).visibility = View.GONE
                } else if (!fingerprintManager!!.hasEnrolledFingerprints()) {
                    findViewById<View>(R.id.ivFingerPrint).visibility = View.GONE
                } else if (!keyguardManager!!.isKeyguardSecure) {
                    findViewById<View>(R.id.ivFingerPrint).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.ivFingerPrint).visibility = View.VISIBLE
                }

                // Runs after the icon checks whatever their result; any exception from here on is
                // caught below, which leaves PIN entry as the way in.
                generateKey()

                // Only a cipher that initialized with the key is wrapped in a CryptoObject and
                // handed to the handler, which reports back through authenticationSuccess or
                // authenticationFailed.
                if (initCipher()) {
                    cryptoObject = FingerprintManager.CryptoObject(cipher!!)
                    fingerprintHandler = FingerprintHandler(this, this)
                    fingerprintHandler!!.startAuth(fingerprintManager!!, cryptoObject)
                }
            } else {
                findViewById<View>(R.id.ivFingerPrint).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ends the fingerprint session; onResume starts a new one.
     */
    override fun onPause() {
        fingerprintHandler?.cancellationSignal?.cancel()
        super.onPause()
    }

    /**
     * Creates an AES key named KEY_NAME for CBC with PKCS7 padding that needs user authentication
     * before use; generating under the same alias replaces any earlier key, so each resume gets a
     * new one.
     */
    protected fun generateKey() {
        try {
            // A failure here is only printed, which leaves keyStore null so the later calls on it
            // are skipped.
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val keyGenerator: KeyGenerator
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (e: NoSuchAlgorithmException) {
            // Checked exceptions are rethrown as unchecked ones, which onResume catches.
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        }

        try {
            // Loading with null initializes the Android keystore, which needs no stream or
            // password.
            keyStore?.load(null)
            keyGenerator.init(KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build())
            keyGenerator.generateKey()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            throw RuntimeException(e)
        } catch (e: CertificateException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Builds an AES/CBC/PKCS7Padding cipher and initializes it for encryption with the stored key.
     * It returns true when the cipher is ready. A failed key lookup or init shows a toast and
     * returns false, while a missing algorithm or padding throws.
     */
    fun initCipher(): Boolean {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)
        } catch (e: NoSuchAlgorithmException) {
            Toast.makeText(applicationContext, "fail " + e.message, Toast.LENGTH_SHORT).show()
            throw RuntimeException("Failed to get Cipher", e)
        } catch (e: NoSuchPaddingException) {
            Toast.makeText(applicationContext, "fail " + e.message, Toast.LENGTH_SHORT).show()
            throw RuntimeException("Failed to get Cipher", e)
        }

        try {
            keyStore?.load(null)
            val key = keyStore?.getKey(KEY_NAME,
                    null) as SecretKey
            cipher?.init(Cipher.ENCRYPT_MODE, key)
            return true
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "failed " + e.message, Toast.LENGTH_SHORT).show()
            return false
        }

    }

    // FINGERPRINT
    ////////////////////////////////////////////////////////////////////////////////


    override fun initView() {
        window.decorView.fitsSystemWindows = true
        // The helper reports keyboard changes back through onKeyboardShown and onKeyboardHidden.
        KeyboardVisibilityHelper(this, this)

        etPin = findViewById(R.id.etPin)
    }

    override fun initListener() {
        etPin!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Checks once six or more characters are present, so typing 123456 triggers a
                // check on the sixth digit, and each later edit checks again.
                if (etPin!!.text.toString().length >= 6) {
                    presenter?.checkPin(etPin!!.text.toString())
                }
            }
        })
    }

    override fun toGo() {
        MainActivity.start(this, requestCode)
        // finishAffinity closes this activity and those below it with the same affinity, so Back
        // from MainActivity does not return here.
        finishAffinity()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btResetPin) {
            // Opens the reset screen, with this screen left beneath it.
            ForgetPasscodeActivity.start(this)
        }
    }

    override fun onKeyboardShown() {
        // Hides the logo to free space while the keyboard is up.
        findViewById<View>(R.id.ivLogo).visibility = View.GONE
    }

    override fun onKeyboardHidden() {
        findViewById<View>(R.id.ivLogo).visibility = View.VISIBLE
    }

    override fun authenticationSuccess(result: FingerprintManager.AuthenticationResult) {
        // A recognized finger skips the PIN and opens the main screen the same way.
        toGo()
    }

    /**
     * A failed match leaves the screen as it is, so the PIN can still be typed.
     */
    override fun authenticationFailed(error: String?) {

    }
}
