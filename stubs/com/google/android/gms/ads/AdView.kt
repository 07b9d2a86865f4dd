// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): it requests no ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** An empty banner area. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    /**
     * Loads nothing and fires no listener callback, unlike the SDK, which requests an ad.
     */
    fun loadAd(request: AdRequest) {
    }

    fun destroy() {
    }
}
