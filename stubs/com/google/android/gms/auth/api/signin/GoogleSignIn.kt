// Stand-in for Google sign-in (com.google.android.gms:play-services-auth), a service that can't be
// had here. The sign-in intent carries one local account; whoever plays the sign-in screen returns
// that intent as the activity result. The signed-in account is kept in the app's own storage
// until signOut, as the real one does.
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInAccount(val account: Account?, val displayName: String?)

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestEmail(): Builder = this

        fun requestScopes(scope: Scope, vararg scopes: Scope): Builder = this

        fun build(): GoogleSignInOptions = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor(private val context: Context) {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
            .putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignIn.LOCAL_ACCOUNT)
            .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, GoogleSignIn.LOCAL_DISPLAY_NAME)

    fun signOut(): Task<Void?> {
        GoogleSignIn.storage(context).edit().clear().apply()
        return Tasks.forResult(null)
    }
}

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_ACCOUNT = "account"
    const val EXTRA_DISPLAY_NAME = "displayName"
    const val LOCAL_ACCOUNT = "user@localhost"
    const val LOCAL_DISPLAY_NAME = "Local User"
    private const val ACCOUNT_TYPE = "com.google"

    /** The app whose storage keeps the account, known from the first client or look-up. */
    private var appContext: Context? = null

    internal fun storage(context: Context) =
        context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient {
        appContext = context.applicationContext
        return GoogleSignInClient(context.applicationContext)
    }

    @JvmStatic
    fun getLastSignedInAccount(context: Context?): GoogleSignInAccount? {
        appContext = context!!.applicationContext
        val preferences = storage(context)
        val name = preferences.getString(EXTRA_ACCOUNT, null) ?: return null
        return GoogleSignInAccount(Account(name, ACCOUNT_TYPE), preferences.getString(EXTRA_DISPLAY_NAME, null))
    }

    /** Completes with the intent's account and keeps it as the last signed-in one. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val name = data?.getStringExtra(EXTRA_ACCOUNT)
            ?: return Tasks.forException(IllegalStateException("Sign-in was cancelled"))
        val displayName = data.getStringExtra(EXTRA_DISPLAY_NAME)
        storage(appContext!!).edit().putString(EXTRA_ACCOUNT, name).putString(EXTRA_DISPLAY_NAME, displayName).apply()
        return Tasks.forResult(GoogleSignInAccount(Account(name, ACCOUNT_TYPE), displayName))
    }
}
