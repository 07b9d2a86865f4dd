// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): it requests no ad.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        // Calls the listener at once with no status, unlike the SDK's later callback.
        listener()
    }
}
