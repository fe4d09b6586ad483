/*
 * Caches loaded native ads by tag along with their load time. validCache prunes entries older than
 * adConfig.cacheTime hours, destroying each pruned NativeAd, and then tells whether the requested
 * tag still has an entry. fetchCache relies on that pruning, then removes and returns the first
 * entry added for the tag, so no ad is returned twice.
 */
package com.google.ad

import com.google.ad.model.CacheNvAdsModel
import com.google.android.gms.ads.nativead.NativeAd

class CacheNativeAds(
    val adConfig: AdsConfig
) {
    private var mCaches = mutableListOf<CacheNvAdsModel>()

    fun addCache(ap: String, ad: NativeAd,tag:String?) {
        mCaches.add(
            CacheNvAdsModel(ad,tag, System.currentTimeMillis())
        )
        adConfig.track("add_cache_native", "adUnit", ap)
    }

    fun fetchCache(ap: String,tag:String? = adConfig.tag): NativeAd? {
        // Expired entries are removed first, then an entry with the requested tag is looked for.
        if (validCache(tag)) {

            val ads = mutableListOf<CacheNvAdsModel>()
            mCaches.forEach {
                if (it.tag == tag) {
                    ads.add(it)
                }
            }

            if (ads.isEmpty()) {
                return null
            }
            // Entries keep insertion order, so this is the oldest fresh ad for the tag; other
            // tags' entries stay untouched.
            val cacheAd = ads.first()
            mCaches.remove(cacheAd)
            adConfig.track("fetch_cache_native", "adUnit", ap)
            return cacheAd.ad
        }
        return null
    }

    fun validCache(tag: String? = adConfig.tag): Boolean {
        val ads = mutableListOf<CacheNvAdsModel>()
        mCaches.forEach {
            val fresh: Boolean = (System.currentTimeMillis() - it.loadTime)< adConfig.cacheTime * 3600 * 1000
            if (fresh) {
                ads.add(it)
            } else {
                // Each expired NativeAd is destroyed at the moment it is dropped from the cache.
                it.ad.destroy()
            }
        }
        // The field now points to a new list holding only fresh entries.
        mCaches = ads
        //查找当前分类下缓存的广告
        val tagAds = mutableListOf<CacheNvAdsModel>()
        mCaches.forEach {
            if (it.tag == tag) {
                tagAds.add(it)
            }
        }

        return tagAds.size > 0
    }
}
