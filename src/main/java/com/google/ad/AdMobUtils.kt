/*
 * Loads and shows native, interstitial and app-open ads through the Google Mobile Ads SDK, with
 * one cache object per ad kind. Each load method resolves a config entry with adConfig.getAdp(ap),
 * gates it with adConfig.isLoadAd on that entry's probability, turns a pid into a unit id with
 * adConfig.getAdUnit, then calls the SDK while sending track events and paid revenue to adConfig.
 * The cache methods sit on top of the load methods and store an ad only when it loads. The show
 * methods take an ad the caller already holds, attach a full-screen callback and then show it. A
 * companion keeps one shared instance, and its accessors return null until init has run.
 */
package com.google.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import p0.AdLogTree
import p0.AdLogger
import p0.LogConfig

/**
 * AdMob utils, AppOpen, Interstitial, Native
 */
class AdMobUtils(val context: Context, val adConfig: AdsConfig) {

    /**
     * All three caches are built from the same adConfig and live as long as this instance, so the
     * companion accessors below reach them only through INSTANCE.
     */
    val cacheNativeAds = CacheNativeAds(adConfig)
    val cacheInteAds = CacheInteAds(adConfig)
    val cacheOpenAds = CacheOpenAds(adConfig)

    companion object {

        // Each accessor reads INSTANCE on every call, so it returns null before init and follows
        // any later assignment to the public INSTANCE var.
        val adConfig: AdsConfig?
            get() = INSTANCE?.adConfig

        val cacheInteAds: CacheInteAds?
            get() = INSTANCE?.cacheInteAds

        val cacheNativeAds: CacheNativeAds?
            get() = INSTANCE?.cacheNativeAds

        val cacheOpenAds: CacheOpenAds?
            get() = INSTANCE?.cacheOpenAds

        var INSTANCE: AdMobUtils? = null

        /**
         * Creates the shared instance once and sets up the "admob" logger.
         */
        fun init(context: Context, adConfig: AdsConfig) {
            // Only the first call creates the instance, so the context and adConfig passed to any
            // later call are ignored for INSTANCE.
            if (INSTANCE == null) {
                INSTANCE = AdMobUtils(context, adConfig)
            }
            // The logger setup is outside the null check, so it runs on every call to init and
            // adds one more AdLogTree each time.
            val logConfig = LogConfig.newBuilder().tag("admob")
                .level(Log.WARN)
                .build()
            AdLogger.addTree(AdLogTree(logConfig))
        }
    }

    /**
     * cache Native ads
     */
    fun cacheNativeAd(ap: String, pid: String? = null, tag: String? = adConfig.tag) {
        // A cache that validCache reports as usable for this tag ends the call before any network
        // load starts.
        if (cacheNativeAds.validCache(tag)) {
            return
        }
        // Only the loaded override is given here, so nothing is added to the cache when the load
        // fails or is gated off by loadNativeAds.
        loadNativeAds(ap, pid, callback = object : NativeLoadCallback() {
            override fun loaded(nativeAd: NativeAd) {
                AdLogger.info("缓存广告Native$ap  $tag")
                // The ad is stored under the tag captured when the call started, which is
                // adConfig.tag unless the caller passed another one.
                cacheNativeAds.addCache(ap, nativeAd, tag)
            }
        })
    }

    /**
     * cache Interstitial ads
     */
    fun cacheInteAd(ap: String, tag: String? = adConfig.tag) {
        // As with native ads, a valid cache for the tag skips the load, and the empty loadFail
        // below leaves a failed load with no cache entry and no retry.
        if (cacheInteAds.validCache(tag)) {
            return
        }
        loadInteAds(ap, callback = object : InteLoadCallback {
            override fun loadFail(e: AdError?) {
            }

            override fun loaded(interstitialAd: InterstitialAd) {
                cacheInteAds.addCache(ap, interstitialAd, tag)
            }
        })
    }

    /**
     * cache Open ads
     */
    fun cacheOpenAd(ap: String, tag: String? = adConfig.tag) {
        // Same pattern as the interstitial cache: skip the load when the tag already has a valid
        // entry, and store only on success.
        if (cacheOpenAds.validCache(tag)) {
            return
        }
        loadOpenAds(ap, callback = object : OpenLoadCallback {
            override fun loadFail(e: AdError?) {
            }

            override fun loaded(openAd: AppOpenAd) {
                cacheOpenAds.addCache(ap, openAd, tag)
            }
        })
    }

    /**
     * load a Native ad from the given adUnit id; this method does not provide caching capabilities.
     * @param pid the adUnit id to load
     * @param nao NativeAdOptions
     */
    fun loadNativeAd(ap: String, pid: String, nao: NativeAdOptions, callback: NativeLoadCallback?) {
        // startTime is taken before the start event and the builder, so the reported loadTime
        // covers the whole SDK round trip, for example 2300 ms if the ad arrives 2.3 s later.
        val startTime = System.currentTimeMillis()
        adConfig.track(
            "load_native_ad_start",
            "adUnit",
            ap,
            "connect_country",
            adConfig.tag
        )
        // The same callback object receives loaded, then any later loadFail or open, because the
        // AdListener below keeps a reference to it after the ad is delivered.
        AdLoader.Builder(context, pid)
            .forNativeAd { nativeAd ->
                // report paid revenue of the Native ad
                nativeAd.setOnPaidEventListener { adValue ->
                    adConfig.admobRevenue(
                        adValue.valueMicros,
                        adValue.currencyCode,
                        adValue.precisionType,
                        pid,
                        nativeAd.responseInfo?.mediationAdapterClassName ?: ""
                    )
                }

                // loadTime is measured after the paid listener is attached and before the caller's
                // loaded callback runs, so time spent inside that callback is not counted.
                val loadTime = System.currentTimeMillis() - startTime
                //load the ad success
                callback?.loaded(nativeAd)

                AdLogger.debug("admob utils native $ap load fetched -> loadTime=$loadTime")
                adConfig.track(
                    "load_native_ad_end",
                    "adUnit",
                    ap,
                    "loadTime",
                    loadTime.toString(),
                    "connect_country",
                    adConfig.tag
                )
            }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    adConfig.track(
                        "native_ad_click",
                        "adUnit",
                        ap,
                        "connect_country",
                        adConfig.tag
                    )
                    // Only native clicks call updateLocalAdClick, while interstitial and app-open
                    // clicks in the show methods are tracked but not counted locally.
                    adConfig.updateLocalAdClick()
                    AdLogger.debug("admob utils native $ap clicked")
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    adConfig.track(
                        "load_native_ad_fail",
                        "adUnit",
                        ap,
                        "connect_country",
                        adConfig.tag
                    )
                    //load ad failed
                    callback?.loadFail(adError)
                    AdLogger.debug("admob utils native $ap load fail => $adError")
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    //on ad impression
                    adConfig.track(
                        "native_ad_show",
                        "adUnit",
                        ap,
                        "connect_country",
                        adConfig.tag
                    )
                    // A native impression counts as a local show in the same way a full-screen ad
                    // being shown does in showInteAds and showOpenAds.
                    adConfig.updateLocalAdShow()
                    AdLogger.debug("admob utils native $ap impression")
                }

                // onAdOpened is the only listener event that reaches the callback apart from load
                // success and failure.
                override fun onAdOpened() {
                    super.onAdOpened()
                    callback?.open()
                    AdLogger.debug("admob utils native $ap opened")
                }
            })
            .withNativeAdOptions(nao)
            .build()
            .loadAd(adConfig.adRequest)
    }

    /**
     * load a Native ad
     * @param pid adUnit override. If you don't use it, please set it to null
     * @param nao NativeAdOptions
     */
    fun loadNativeAds(
        ap: String,
        pid: String? = null,
        nao: NativeAdOptions = NativeAdOptions.Builder().build(),
        callback: NativeLoadCallback?
    ) {
        // Without a config entry for ap, the code skips the let block and ends at the
        // loadFail(null) call after it.
        val adp = adConfig.getAdp(ap)
        adp?.let {
            // When isLoadAd rejects the entry's probability, the caller gets loadFail with a null
            // error, which is how a gated load is told apart from an SDK error.
            if (!adConfig.isLoadAd(adp.probability)) {
                AdLogger.debug("admob utils native $ap limit")
                callback?.loadFail(null)
                return
            }

            // A non-null pid argument overrides the entry's own pid, and either one is passed
            // through getAdUnit before use.
            val adUnitId = adConfig.getAdUnit(pid ?: adp.pid)
            AdLogger.debug("admob utils *****>>>>>  ap=$ap  native  ad_pid=$adUnitId")
            // Only a null unit id is rejected here, whereas the interstitial and app-open paths
            // also reject an empty one.
            adUnitId?.let { loadNativeAd(ap, it, nao, callback) } ?: callback?.loadFail(null)
            return
        }

        callback?.loadFail(null)
    }

    /**
     * load a Interstitial ads
     * @param pid adUnit override. If you don't use it, please set it to null
     */
    fun loadInteAds(ap: String, pid: String? = null, callback: InteLoadCallback?) {
        val adp = adConfig.getAdp(ap)
        adp?.let {
            if (!adConfig.isLoadAd(adp.probability)) {
                // The let block's value feeds the elvis below: with a non-null callback this
                // expression is Unit, so run is skipped; with a null callback it is null, so run
                // also executes, logs, and calls loadFail on null, which does nothing.
                return@let callback?.loadFail(null)
            }

            val adUnitId = adConfig.getAdUnit(pid ?: adp.pid)
            AdLogger.debug("admob utils *****>>>>>  ap=$ap  inte  ad_pid=$adUnitId")
            // isNullOrEmpty also smart-casts adUnitId to a non-null String for
            // InterstitialAd.load.
            if (adUnitId.isNullOrEmpty()) {
                AdLogger.debug("admob utils inte $ap pid")
                return@let callback?.loadFail(null)
            }

            // The timer only records a timeout event after 15000 ms and neither cancels the SDK
            // load nor notifies the callback; both load outcomes cancel it, so the event fires
            // only if neither has arrived by then.
            val job = CoroutineScope(Dispatchers.Main).launch {
                delay(15000)
                adConfig.track(
                    "load_inte_ad_timeout_event",
                    "adUnit",
                    ap,
                    "connect_country",
                    adConfig.tag
                )
            }
            // Start load ad events
            val startTime = System.currentTimeMillis()
            adConfig.track(
                "load_inte_ad_start",
                "adUnit",
                ap,
                "probability",
                adp.probability.toString(),
                "connect_country",
                adConfig.tag
            )

            // InterstitialAd.load returns Unit, so a started load also makes the let block
            // non-null and keeps the run branch from firing.
            InterstitialAd.load(
                context,
                adUnitId,
                adConfig.adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(e: LoadAdError) {

                        // The fail load event
                        adConfig.track(
                            "load_inte_ad_fail",
                            "adUnit",
                            ap,
                            "connect_country",
                            adConfig.tag
                        )

                        job.cancel()

                        callback?.loadFail(e)
                        AdLogger.debug("admob utils inte $ap load fail => $e")
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {

                        // Revenue here reports the loaded ad's own adUnitId, whereas the native
                        // path reports the pid it was asked to load.
                        interstitialAd.setOnPaidEventListener {
                            adConfig.admobRevenue(
                                it.valueMicros,
                                it.currencyCode,
                                it.precisionType,
                                interstitialAd.adUnitId,
                                interstitialAd.responseInfo.mediationAdapterClassName ?: ""
                            )
                        }

                        val loadTime = System.currentTimeMillis() - startTime
                        // The load end event
                        adConfig.track(
                            "load_inte_ad_end",
                            "adUnit",
                            ap,
                            "loadTime",
                            loadTime.toString(),
                            "connect_country",
                            adConfig.tag
                        )

                        // The job is cancelled before the caller's callback runs, so a slow
                        // callback cannot let the timeout event fire after a success.
                        job.cancel()
                        callback?.loaded(interstitialAd)
                        AdLogger.debug("admob utils inte $ap loaded loadTime=$loadTime")
                    }
                })
        } ?: run {
            // no position config, or no callback was notified above
            AdLogger.debug("admob utils inte $ap null")
            callback?.loadFail(null)
        }
    }

    /**
     * load a Open ad
     * @param pid adUnit override. If you don't use it, please set it to null
     */
    fun loadOpenAds(
        ap: String,
        pid: String? = null,
        callback: OpenLoadCallback?
    ) {
        // This mirrors loadInteAds step for step, including the let/elvis behaviour when the
        // callback is null; it differs in the timer length and in loading through AppOpenAd with a
        // portrait orientation.
        val adp = adConfig.getAdp(ap)
        adp?.let {
            if (!adConfig.isLoadAd(adp.probability)) {
                return@let callback?.loadFail(null)
            }

            val adUnitId = adConfig.getAdUnit(pid ?: adp.pid)
            AdLogger.debug("admob utils *****>>>>>  ap=$ap  open  ad_pid=$adUnitId")
            if (adUnitId.isNullOrEmpty()) {
                AdLogger.debug("admob utils open $ap pid")
                return@let callback?.loadFail(null)
            }

            // The timeout waits adConfig.adRequestTimeout rather than the fixed 15000 used for
            // interstitials, and again it only records an event.
            val job = CoroutineScope(Dispatchers.Main).launch {
                delay(adConfig.adRequestTimeout)
                adConfig.track(
                    "load_open_ad_timeout_event",
                    "adUnit",
                    ap,
                    "connect_country",
                    adConfig.tag
                )
            }
            // Start load ad events
            val startTime = System.currentTimeMillis()
            adConfig.track(
                "load_open_ad_start",
                "adUnit",
                ap,
                "probability",
                adp.probability.toString(),
                "connect_country",
                adConfig.tag
            )

            AppOpenAd.load(
                context,
                adUnitId,
                adConfig.adRequest,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdFailedToLoad(e: LoadAdError) {

                        // The fail load event
                        adConfig.track(
                            "load_open_ad_fail",
                            "adUnit",
                            ap,
                            "connect_country",
                            adConfig.tag
                        )

                        job.cancel()

                        callback?.loadFail(e)
                        AdLogger.debug("admob utils open $ap load fail => $e")
                    }

                    override fun onAdLoaded(appOpenAd: AppOpenAd) {

                        appOpenAd.setOnPaidEventListener {
                            adConfig.admobRevenue(
                                it.valueMicros,
                                it.currencyCode,
                                it.precisionType,
                                appOpenAd.adUnitId,
                                appOpenAd.responseInfo.mediationAdapterClassName ?: ""
                            )
                        }

                        val loadTime = System.currentTimeMillis() - startTime
                        // The load end event
                        adConfig.track(
                            "load_open_ad_end",
                            "adUnit",
                            ap,
                            "loadTime",
                            loadTime.toString(),
                            "connect_country",
                            adConfig.tag
                        )

                        job.cancel()
                        callback?.loaded(appOpenAd)
                        AdLogger.debug("admob utils open $ap loaded loadTime=$loadTime")
                    }
                })
        } ?: run {
            // no position config, or no callback was notified above
            AdLogger.debug("admob utils open ${ap} null")
            callback?.loadFail(null)
        }
    }

    /**
     * The full-screen callback is assigned before show so that every event from this display
     * reaches it. dismiss is sent to the caller in each outcome that doesn't end on screen
     * (dismissed, failed to show, or a null ad), so a caller waiting on dismiss always gets it.
     * shown carries ap back, and clicks are only tracked.
     */
    fun showInteAds(ap: String, activity: Activity, ad: InterstitialAd?, callback: InteShowCallback? = null) {
        if (ad != null) {
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    // Called when a click is recorded for an ad.
                    adConfig.track(
                        "inte_ad_click",
                        "adUnit",
                        ap,
                        "connect_country",
                        adConfig.tag
                    )

                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    callback?.dismiss()
                    AdLogger.debug("admob utils inte dismiss")
                }

                // A failed show reports dismiss rather than a separate error, so the caller cannot
                // tell it apart from a normal close through this callback.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    callback?.dismiss()
                    AdLogger.debug("admob utils inte show fail")
                }

                override fun onAdShowedFullScreenContent() {
                    callback?.shown(ap)
                    adConfig.track(
                        "inte_ad_show",
                        "adUnit",
                        ap,
                        "connect_country",
                        adConfig.tag
                    )
                    AdLogger.debug("admob utils inte showed")

                    adConfig.updateLocalAdShow()
                }
            }
            // Immersive mode is set just before show, so it applies to this display.
            ad.setImmersiveMode(true)
            ad.show(activity)
        } else {
            AdLogger.debug("admob utils inte interstitialAd is null")
            callback?.dismiss()
        }
    }

    /**
     * Works the same as showInteAds, reusing InteShowCallback, and differs only in its track event
     * names and log text.
     */
    fun showOpenAds(ap: String, activity: Activity, ad: AppOpenAd?, callback: InteShowCallback? = null) {
        if (ad != null) {
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    // Called when a click is recorded for an ad.
                    adConfig.track(
                        "open_ad_click",
                        "adUnit",
                        ap,
                        "connect_country",
                        adConfig.tag
                    )
                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    callback?.dismiss()
                    AdLogger.debug("admob utils open dismiss")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    callback?.dismiss()
                    AdLogger.debug("admob utils open show fail")
                }

                // shown reaches the caller before the show event is tracked and before
                // updateLocalAdShow runs.
                override fun onAdShowedFullScreenContent() {
                    callback?.shown(ap)
                    adConfig.track(
                        "open_ad_show",
                        "adUnit",
                        ap,
                        "connect_country",
                        adConfig.tag
                    )
                    AdLogger.debug("admob utils open showed")

                    adConfig.updateLocalAdShow()
                }
            }
            ad.setImmersiveMode(true)
            ad.show(activity)
        } else {
            AdLogger.debug("admob utils openAd is null")
            callback?.dismiss()
        }
    }
}
