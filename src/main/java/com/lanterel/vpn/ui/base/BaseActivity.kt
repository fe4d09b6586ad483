/*
 * Gives every screen a shared setup and a way to get interstitial or native ads for a named ad
 * position. onCreate sets the content view before initData runs. showInteAd and loadInteOrAd look
 * up the position in the ad config and try the matching cache when the position allows it.
 * Otherwise they load fresh ads through the shared AdMobUtils instance. Results reach the caller
 * through LoadAdCallback as onLoaded with the position and ad, or onLoadFail with a possibly null
 * error. Ads that arrive after a timeout or while the screen is finishing go into the caches
 * instead.
 */
package com.lanterel.vpn.ui.base

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.ad.AdMobUtils
import com.google.ad.AdsConfig
import com.google.ad.CacheInteAds
import com.google.ad.CacheNativeAds
import com.google.ad.InteLoadCallback
import com.google.ad.NativeLoadCallback
import com.google.ad.model.AdPositionModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Taken from the shared AdMobUtils instance; when it is null, loadInteAd fails at once and
     * loadInteOrAd finds no position, so it fails too.
     */
    var adMobUtils: AdMobUtils? = AdMobUtils.INSTANCE
        protected set

    /**
     * Races a fresh interstitial load against a timer, and whichever finishes first decides what
     * the caller hears; a success after the timer has fired is cached under countryCode instead.
     */
    private fun loadInteAd(
        ap: String, adPositionModel: AdPositionModel,
        loadCallback: LoadAdCallback, countryCode: String? = adMobUtils?.adConfig?.tag
    ) {
        // Reports a failure if no ad arrives within the configured timeout
        val timeJob: Job = CoroutineScope(Dispatchers.Main).launch {
            // Falls back to 5000 ms when there is no config; a configured 3000 makes a slow load
            // report onLoadFail(null) after three seconds.
            val adRequestTimeout: Long = adMobUtils?.adConfig?.adRequestTimeout ?: 5000L
            delay(adRequestTimeout)
            loadCallback.onLoadFail(null)
        }
        timeJob.start()
        if (adMobUtils == null) {
            timeJob.cancel()
            loadCallback.onLoadFail(null)
            return
        }
        adMobUtils!!.loadInteAds(ap, callback = object : InteLoadCallback {
            override fun loadFail(e: AdError?) {
                // A completed timer has already reported the failure.
                if (timeJob.isCompleted) return
                timeJob.cancel()
                loadCallback.onLoadFail(e)
            }

            override fun loaded(interstitialAd: InterstitialAd) {
                if (timeJob.isCompleted) {
                    // Arrived after the timeout: keep it for later use
                    AdMobUtils.cacheInteAds?.addCache(ap, interstitialAd, countryCode)
                } else {
                    timeJob.cancel()
                    loadCallback.onLoaded(adPositionModel, interstitialAd)
                }
            }
        })
    }

    /**
     * Loads a native ad with no timeout; if the activity is finishing when it arrives, the ad is
     * cached under countryCode rather than handed to a screen that is going away.
     */
    private fun loadNativeAd(
        ap: String, adPositionModel: AdPositionModel,
        nativeLoadCallback: LoadAdCallback, countryCode: String? = adMobUtils?.adConfig?.tag
    ) {
        AdMobUtils.INSTANCE?.loadNativeAds(ap, "P_Native", callback = object : NativeLoadCallback() {
            override fun loaded(nativeAd: NativeAd) {
                if (isFinishing) {
                    AdMobUtils.cacheNativeAds?.addCache(ap, nativeAd, countryCode)
                } else {
                    nativeLoadCallback.onLoaded(adPositionModel, nativeAd)
                }
            }

            override fun loadFail(adError: AdError?) {
                nativeLoadCallback.onLoadFail(adError)
            }

            override fun open() {
                nativeLoadCallback.open()
            }
        })
    }

    /**
     * Supplies the root view that onCreate passes to setContentView.
     */
    protected abstract fun getBindingView(): View
    protected abstract fun initData()

    /**
     * Serves an interstitial for position ap, failing at once when the config or the position is
     * missing; adTag is only used to cache an ad that arrives after the timeout.
     */
    protected fun showInteAd(ap: String, adTag: String? = adMobUtils?.adConfig?.tag, loadCallback: LoadAdCallback) {
        val adConfig: AdsConfig? = AdMobUtils.adConfig
        val adp: AdPositionModel? = adConfig?.getAdp(ap)

        if (adConfig == null || adp == null) {
            loadCallback.onLoadFail(null)
            return
        }
        // The cache is only consulted when the position has a positive probability and allows
        // caching; otherwise, and on a cache miss, a fresh load is made.
        if (adp.probability > 0.0 && adp.isCache) {
            val interstitialAd: InterstitialAd? = AdMobUtils.cacheInteAds?.fetchCache(ap)
            if (interstitialAd != null) {
                loadCallback.onLoaded(adp, interstitialAd)
            } else {
                loadInteAd(ap, adp, loadCallback, adTag)
            }
        } else {
            loadInteAd(ap, adp, loadCallback, adTag)
        }
    }

    protected fun loadInteOrAd(ap: String, loadCallback: LoadAdCallback) {
        val adp = adMobUtils?.adConfig?.getAdp(ap)

        if (adp == null) {
            loadCallback.onLoadFail(null)
            return
        }

        // isLoadAd decides from the position's probability whether to show anything at all; when
        // it says no, the caller gets onLoadFail(null) and nothing is loaded.
        if (AdMobUtils.adConfig?.isLoadAd(adp.probability) == true) {

            // A true result from getProbability on nativeR picks the native path, and anything
            // else picks the interstitial path.
            if (AdMobUtils.adConfig?.getProbability(adp.nativeR) == true) {
                // With isCache false the cache stays null, so fetchCache is skipped and the code
                // falls through to a fresh load.
                val cacheNativeAds: CacheNativeAds? =
                    if (adp.isCache) AdMobUtils.cacheNativeAds else null
                val nativeAd = cacheNativeAds?.fetchCache(ap)
                if (nativeAd != null) {
                    // Cache hits are still delivered after two seconds on the main thread, so a
                    // hit and a fresh load reach the caller in a similar way; a screen that began
                    // finishing meanwhile leaves the ad in the cache.
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(2000)
                        if (isFinishing) cacheNativeAds?.addCache(ap, nativeAd, adMobUtils?.adConfig?.tag)
                        else loadCallback.onLoaded(adp, nativeAd)
                    }
                } else {
                    loadNativeAd(ap, adp, loadCallback)
                }
            } else {
                val cacheInteAds: CacheInteAds? =
                    if (adp.isCache) AdMobUtils.cacheInteAds else null
                val interstitialAd = cacheInteAds?.fetchCache(ap)
                if (interstitialAd != null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(2000)
                        // Unlike the native branch, the interstitial goes back into the cache
                        // without a country tag.
                        if (isFinishing) cacheInteAds?.addCache(ap, interstitialAd)
                        else loadCallback.onLoaded(adp, interstitialAd)
                    }
                } else {
                    loadInteAd(ap, adp, loadCallback)
                }

            }

        } else {
            loadCallback.onLoadFail(null)
        }
    }

    /**
     * setContentView runs before initData, so the views from getBindingView already exist when
     * subclasses initialise.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getBindingView())
        initData()
    }
}
