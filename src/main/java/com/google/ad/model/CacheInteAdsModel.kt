/*
 * Pairs an InterstitialAd with a nullable tag and its load time.
 */
package com.google.ad.model

import com.google.android.gms.ads.interstitial.InterstitialAd

data class CacheInteAdsModel(
    var ad: InterstitialAd,
    var tag: String?,
    var loadTime: Long
)
