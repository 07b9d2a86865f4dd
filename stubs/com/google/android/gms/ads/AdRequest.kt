// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): it requests no ad.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}
