/*
 * Caches loaded app-open ads with their load time. Every entry is stored under one fixed tag, and
 * both lookups match only that tag, so the tag arguments have no effect and all entries form a
 * single pool. validCache drops entries older than adConfig.cacheTime hours and reports whether
 * any remain. fetchCache prunes through validCache, then removes and returns the earliest-added
 * entry.
 */
package com.google.ad

import com.google.ad.model.CacheOpenAdsModel
import com.google.android.gms.ads.appopen.AppOpenAd

class CacheOpenAds(
    val adConfig: AdsConfig
) {
    private var mCaches = mutableListOf<CacheOpenAdsModel>()

    /**
     * 添加缓存全屏广告
     */
    fun addCache(ap: String, cacheAd: AppOpenAd,tag:String? = adConfig.tag) {
        mCaches.add(
            CacheOpenAdsModel(cacheAd, "", System.currentTimeMillis())
        )
        adConfig.track("add_cache_inte", "adUnit", ap)
    }

    /**
     * 获取全屏缓存
     */
    fun fetchCache(ap: String,tag:String? = adConfig.tag): AppOpenAd? {
        if (validCache()) {
            val ads = mutableListOf<CacheOpenAdsModel>()
            mCaches.forEach {
                if (it.tag == "") {
                    ads.add(it)
                }
            }

            if (ads.isEmpty()) {
                return null
            }
            // Removing the returned entry means each cached ad is handed out once; the rest keep
            // their order.
            val cacheAd = ads.first()
            mCaches.remove(cacheAd)
            adConfig.track("fetch_chche_inte", "adUnit", ap)
            return cacheAd.ad
        }
        return null
    }

    /**
     * 检查缓存是否存在
     */
    fun validCache(tag: String? = adConfig.tag): Boolean {
        val ads = mutableListOf<CacheOpenAdsModel>()
        mCaches.forEach {
            // Freshness uses the same hours-to-milliseconds limit; for example, cacheTime 1 allows
            // 3,600,000 ms.
            val fresh: Boolean = (System.currentTimeMillis() - it.loadTime)< adConfig.cacheTime * 3600 * 1000
            if (fresh) {
                ads.add(it)
            }
        }
        mCaches.clear()
        mCaches.addAll(ads)

        //查找当前分类下缓存的广告
        val tagAds = mutableListOf<CacheOpenAdsModel>()
        mCaches.forEach {
            if (it.tag == "") {
                tagAds.add(it)
            }
        }

        return tagAds.size > 0
    }
}
