// Stand-in for the Google Mobile Ads SDK's app-open ad (com.google.android.gms.ads.appopen): a load
// delivers a placeholder on the main looper (fails for an empty ad unit id); see PlaceholderFullScreenAd.
package com.google.android.gms.ads.appopen

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.PlaceholderAds
import com.google.android.gms.ads.PlaceholderFullScreenAd

class AppOpenAd(adUnitId: String) : PlaceholderFullScreenAd(adUnitId) {
    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        /** The placeholder looks the same in every [orientation]. */
        @JvmStatic
        fun load(context: Context, adUnitId: String?, request: AdRequest, orientation: Int, loadCallback: AppOpenAdLoadCallback) =
            PlaceholderAds.load(adUnitId, loadCallback::onAdFailedToLoad, ::AppOpenAd, loadCallback::onAdLoaded)
    }
}
