// Stand-in for google-http-client-android's AndroidHttp, whose transport reaches Google's
// servers, which can't be had here: its transport is LocalDriveTransport, a small Drive server of
// its own.
package com.google.api.client.extensions.android.http

import com.google.api.client.http.HttpTransport

object AndroidHttp {
    @JvmStatic
    fun newCompatibleTransport(): HttpTransport = LocalDriveTransport()
}
