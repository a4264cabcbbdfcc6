/*
 * Runs fingerprint authentication on API 23 and above and passes the system callbacks to one
 * listener as either success or failure with a message. startAuth must be called to begin a scan,
 * and the caller can later cancel it through cancellationSignal.
 */
package com.chad.catatanbelanjaharian.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

@RequiresApi(Build.VERSION_CODES.M)
class FingerprintHandler(private val context: Context, private val listener: FingerprintHandlerListener) :
    FingerprintManager.AuthenticationCallback() {
    var cancellationSignal: CancellationSignal? = null; private set

    fun startAuth(manager: FingerprintManager, cryptoObject: FingerprintManager.CryptoObject?) {

        // Set before the permission check, so a fresh signal exists even when no scan starts.
        cancellationSignal = CancellationSignal()
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Without USE_FINGERPRINT granted, the call returns silently and no listener method
            // fires.
            return
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null)
    }

    override fun onAuthenticationError(
        errMsgId: Int,
        errString: CharSequence
    ) {
        // Passes the system's own error text on; errMsgId is ignored.
        listener.authenticationFailed("" + errString)
    }

    override fun onAuthenticationFailed() {
        listener.authenticationFailed("Authentication failed")
    }

    override fun onAuthenticationHelp(
        helpMsgId: Int,
        helpString: CharSequence
    ) {
        // Help hints are reported as failures, with the same fixed text as a rejected finger.
        listener.authenticationFailed("Authentication failed")
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        listener.authenticationSuccess(result)
    }

    interface FingerprintHandlerListener {
        fun authenticationSuccess(result: FingerprintManager.AuthenticationResult)

        fun authenticationFailed(error: String?)
    }
}
