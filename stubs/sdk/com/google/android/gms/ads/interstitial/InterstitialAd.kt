// Stand-in for the Google Mobile Ads SDK's interstitial ad (com.google.android.gms.ads.interstitial):
// a load delivers a placeholder on the main looper (fails for an empty ad unit id); see
// PlaceholderFullScreenAd.
package com.google.android.gms.ads.interstitial

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.PlaceholderAds
import com.google.android.gms.ads.PlaceholderFullScreenAd

class InterstitialAd(adUnitId: String) : PlaceholderFullScreenAd(adUnitId) {
    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String?, request: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            PlaceholderAds.load(adUnitId, loadCallback::onAdFailedToLoad, ::InterstitialAd, loadCallback::onAdLoaded)
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
