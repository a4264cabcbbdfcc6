// Stand-in for google-api-client-android's GoogleAccountCredential, whose OAuth token comes from
// Google Play services and Google's servers, which can't be had here. It carries the selected
// account's name as the request's bearer token, which LocalDriveTransport accepts as it is.
package com.google.api.client.googleapis.extensions.android.gms.auth

import android.accounts.Account
import android.content.Context
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer

class GoogleAccountCredential private constructor() : HttpRequestInitializer {
    var selectedAccount: Account? = null

    override fun initialize(request: HttpRequest) {
        request.headers.authorization = "Bearer " + selectedAccount?.name
    }

    companion object {
        @JvmStatic
        fun usingOAuth2(context: Context?, scopes: Collection<String>): GoogleAccountCredential =
            GoogleAccountCredential()
    }
}
