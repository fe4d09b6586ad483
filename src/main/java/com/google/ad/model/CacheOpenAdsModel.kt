/*
 * Pairs an AppOpenAd with a nullable tag and its load time.
 */
package com.google.ad.model

import com.google.android.gms.ads.appopen.AppOpenAd

data class CacheOpenAdsModel(
    var ad: AppOpenAd,
    var tag: String?,
    var loadTime: Long
)
