/*
 * Pairs a NativeAd with a nullable tag and its load time.
 */
package com.google.ad.model

import com.google.android.gms.ads.nativead.NativeAd

data class CacheNvAdsModel(
    var ad: NativeAd,
    var tag: String?,
    var loadTime: Long
)
