/*
 * Keeps loaded interstitial ads in memory, each stamped with a tag and its load time. addCache
 * appends entries. validCache drops entries older than adConfig.cacheTime hours, then reports
 * whether any remaining entry has the requested tag. fetchCache runs that check, then removes and
 * returns the earliest-added match, so each ad is handed out at most once. Adds and fetches are
 * reported through adConfig.track.
 */
package com.google.ad

import p0.AdLogger
import com.google.ad.model.CacheInteAdsModel
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * 缓存全屏的的广告
 *
 */
class CacheInteAds(
    val adConfig: AdsConfig
) {



    private var mCaches = mutableListOf<CacheInteAdsModel>()

    /**
     * 添加缓存全屏广告
     */
    fun addCache(ap: String, cacheAd: InterstitialAd,tag:String? = adConfig.tag) {
        mCaches.add(
            CacheInteAdsModel(cacheAd, tag, System.currentTimeMillis())
        )
        adConfig.track("add_cache_inte", "adUnit", ap)
    }

    /**
     * 获取全屏缓存
     */
    fun fetchCache(ap: String,tag:String? = adConfig.tag): InterstitialAd? {
        // Expires old entries and checks that one with the requested tag is left.
        if (validCache(tag)) {
            val ads = mutableListOf<CacheInteAdsModel>()
            mCaches.forEach {
                if (it.tag == tag) {
                    ads.add(it)
                }
            }

            if (ads.isEmpty()) {
                return null
            }
            // The list keeps insertion order, so first() is the oldest still-fresh ad for this
            // tag.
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
        val ads = mutableListOf<CacheInteAdsModel>()
        mCaches.forEach {
            // cacheTime counts hours. With cacheTime 2 the limit is 2*3600*1000 = 7,200,000 ms, so
            // an ad loaded three hours ago is dropped here.
            val fresh: Boolean = (System.currentTimeMillis() - it.loadTime)< adConfig.cacheTime * 3600 * 1000
            if (fresh) {
                ads.add(it)
            }
        }
        mCaches.clear()
        mCaches.addAll(ads)

        //查找当前分类下缓存的广告
        val tagAds = mutableListOf<CacheInteAdsModel>()
        mCaches.forEach {
            if (it.tag == tag) {
                tagAds.add(it)
            }
        }

        AdLogger.log("Inte缓存  检查缓存是否存在${tag} 广告 $tagAds")
        return tagAds.size > 0
    }
}
