/*
 * Gives every screen that extends it shared ad and subscription handling. It loads AdMob
 * interstitial and two native ad slots into the shared AdQueues singleton, shows ads from those
 * queues, and reports each step through AnalyticsReporter. Loading is gated by VIP status, a
 * random per-slot load ratio from AdConfig, and per-day show and click caps counted from install
 * time in AdPrefs; each show or native click raises those counts. Shown or expired ads trigger a
 * reload, failed loads retry with exponential backoff, and resetAds empties and refills all three
 * queues. The billing entry points each build a fresh BillingClient and connect before they query
 * or launch a purchase; their results set the VIP flag in AdPrefs and are reported through
 * NetworkUtils.
 */
package com.lanterel.vpn.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.lanterel.vpn.ads.InterstitialAdHolder
import com.lanterel.vpn.ads.NativeAdHolder
import com.lanterel.vpn.ads.cache.AdQueues
import analytics.AnalyticsReporter
import com.lanterel.vpn.ads.AdConfig
import com.lanterel.vpn.dialog.AdFullScreenDialog
import app.core.AdPrefs
import app.ads.getInstallTime
import com.lanterel.vpn.util.NetworkUtils
import com.minidev.vpn.R
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * Open so screens can extend it. The fields below belong to each activity instance, while the ad
 * queues sit in AdQueues.INSTANCE and are shared by every instance.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Per-instance flag, so each new activity instance starts at false. Its first initAds call
     * runs MobileAds.initialize, and later calls on the same instance go to resetAds instead.
     */
    var AdmobInitialized = false
    /**
     * Holds the native ad most recently polled from the N1 or N2 queue by a show method. Each show
     * overwrites it, and destroyNativeAd acts only on this holder.
     */
    var localAdmobBiddingNativeAd = NativeAdHolder()
    /**
     * Count of consecutive failed interstitial loads. It sets the backoff delay, stops retries
     * once it passes 6, and is set back to zero in onAdLoaded.
     */
    var admob_bidding_inte_retryAttempt_I1 = 0
    /**
     * Consecutive failed N1 and N2 native loads, counted apart from each other under the same
     * backoff rule as the interstitial counter.
     */
    var admob_bidding_native_retryAttempt_N1 = 0
    var admob_bidding_native_retryAttempt_N2 = 0
    private var goods_number: String? = null
    private var mSku: String? = null
    /**
     * Replaced by every call to checkVip, buy or restorePurchases; handlePurchase and recharge act
     * on whichever client was built last and throw through !! if none was built yet.
     */
    private var mBillingClient: BillingClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Stateless listener shared by all instances. Each loaded N1 ad replaces whatever the N1 queue
     * held, so the queue keeps only the newest ad. If the queue is null, the loaded ad is dropped.
     */
    private object NativeAdN1Loaded : NativeAd.OnNativeAdLoadedListener {

        override fun onNativeAdLoaded(nativeAd: NativeAd) {
            val mAdQueues = AdQueues.INSTANCE
            if (mAdQueues.getNativeAdsN1() != null) {
                if (mAdQueues.getNativeAdsN1() != null) {
                    mAdQueues.getNativeAdsN1()!!.clear()
                }
                val nativeAdHolder = NativeAdHolder()
                nativeAdHolder.setCreateTime(System.currentTimeMillis())
                nativeAdHolder.setNativeAd(nativeAd)
                // The create time stored here is what the show methods compare against
                // AdConfig.adExpireMinutes.
                mAdQueues.getNativeAdsN1()!!.offer(nativeAdHolder)
            }
        }
    }

    /**
     * Same replace-then-offer rule as the N1 listener, applied to the N2 queue that
     * showNativeAdsN2 and showNativeAdASInterstitialAD read.
     */
    private object NativeAdN2Loaded : NativeAd.OnNativeAdLoadedListener {
        override fun onNativeAdLoaded(nativeAd: NativeAd) {
            val mAdQueues = AdQueues.INSTANCE
            if (mAdQueues.getNativeAdsN2() != null) {
                if (mAdQueues.getNativeAdsN2() != null) {
                    mAdQueues.getNativeAdsN2()!!.clear()
                }
                val nativeAdHolder = NativeAdHolder()
                nativeAdHolder.setCreateTime(System.currentTimeMillis())
                nativeAdHolder.setNativeAd(nativeAd)
                mAdQueues.getNativeAdsN2()!!.offer(nativeAdHolder)
            }
        }
    }

    /**
     * Populates a [NativeAdView] object with data from a given
     * [NativeAd].
     *
     * @param nativeAd  the object containing the ad's assets
     * @param adView    the view to be populated
     */
    fun populateNativeAdView(
        nativeAd: NativeAd,
        adView: NativeAdView,
        canClick: Boolean, adPosition: String
    ) { // Set the media view.
        // The inflated layout must contain every one of these IDs with the matching view type,
        // because the casts and the isClickable calls below dereference each view unconditionally.
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // The headline and media content are guaranteed to be in every NativeAd.
        (adView.headlineView as TextView).setText(nativeAd.headline)
        adView.mediaView.setMediaContent(nativeAd.mediaContent)

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            // A missing body uses INVISIBLE and keeps its space, whereas a missing icon below uses
            // GONE and collapses its slot.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).setText(nativeAd.body)
        }
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).setText(nativeAd.price)
        }
        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).setText(nativeAd.store)
        }
        // starRating is a Double in the SDK; it is converted to Float for the RatingBar before the
        // view is made visible.
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).setText(nativeAd.advertiser)
            adView.advertiserView.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

        // Sets every registered asset view to the same clickable state. The chosen state is then
        // reported per position by sendCanClickEvent.
        if (canClick) {
            adView.iconView.isClickable = true
            adView.mediaView.isClickable = true
            adView.priceView.isClickable = true
            adView.bodyView.isClickable = true
            adView.headlineView.isClickable = true
            adView.advertiserView.isClickable = true
            adView.starRatingView.isClickable = true
            adView.storeView.isClickable = true
        } else {
            adView.iconView.isClickable = false
            adView.mediaView.isClickable = false
            adView.priceView.isClickable = false
            adView.bodyView.isClickable = false
            adView.headlineView.isClickable = false
            adView.advertiserView.isClickable = false
            adView.starRatingView.isClickable = false
            adView.storeView.isClickable = false
        }
        // Only positions P1 to P7 produce a can-click or cannot-click event; any other position is
        // skipped without an event.
        sendCanClickEvent(canClick, adPosition)
    }

    /**
     * Records whether an installer package is known, then continues only when the stored mediation
     * type is the AdMob one; any other value ends the call here.
     */
    protected fun initAds(activity: Activity) {
        AnalyticsReporter.trackEvent(
            "is_store_install",
            "type",
            isStoreVersion(activity).toString()
        )
        if (AdPrefs.getMediationType(this).equals("mediation_type_admob")) {
            if (!AdmobInitialized) {
                // The three queue loads start from the completion callback, after the flag is set,
                // so this path requests ads only once the SDK has reported initialization.
                MobileAds.initialize(this,
                    OnInitializationCompleteListener { initializationStatus ->
                        AdmobInitialized = true
                        loadAdmobBiddingNativeAdsN1()
                        loadAdmobBiddingNativeAdsN2()
                        loadAdmobBiddingInterstitialAdsI1()
                        val statusMap = initializationStatus.adapterStatusMap

                        // Logs each mediation adapter's description and latency at error level
                        // under the admobbidding tag; loading does not depend on it.
                        for (adapter in statusMap.keys) {
                            val status = statusMap[adapter]!!
                            val tag = "admobbidding"
                            val message = String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapter, status.description, status.latency
                            )
                            Log.e(tag, message)
                        }
                    })
            } else {
                // A repeat call on the same instance empties and reloads every queue instead of
                // initializing the SDK again.
                resetAds()
            }
        }
    }

    /**
     * Connects a new billing client. Once setup returns code 0 (OK), it refreshes the VIP flag
     * from subscription purchases and caches SKU details. A failed setup or a disconnect changes
     * nothing.
     */
    fun checkVip(context: Context) {
        val builder = BillingClient.newBuilder(context)
        builder.setListener(mPurchasesUpdatedListener)
        builder.enablePendingPurchases()
        mBillingClient = builder.build()
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    mBillingClient!!.queryPurchasesAsync(
                        "subs"
                    ) { billingResult, list ->
                        if (billingResult.responseCode == BillingResponseCode.OK) {
                            // Any PURCHASED entry makes the user VIP, while pending purchases do
                            // not count. Only the first purchase's first SKU and its token are
                            // reported.
                            val purchased = list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                            if (purchased.size > 0) {
                                AdPrefs.setVip(context, true)
                                NetworkUtils.reportPurchase(context,
                                    purchased[0].skus[0],
                                    purchased[0].purchaseToken
                                )
                            } else {
                                // Reached only when the purchase query itself succeeded, so a
                                // failed query keeps the previously stored VIP flag.
                                AdPrefs.setVip(context, false)
                            }
                        }
                    }

                    // 谷歌 支付获取sku
                    val skuListResult: MutableList<String> = ArrayList()
                    // Requests details for four subscription IDs. The first two entries of the
                    // returned list are stored in AdPrefs as raw JSON.
                    val builder = SkuDetailsParams.newBuilder()
                    skuListResult.add("sudoku_1m")
                    skuListResult.add("sudoku_trial_1y")
                    skuListResult.add("vip2_year")
                    skuListResult.add("year_vip1")
                    builder.setSkusList(skuListResult)
                    builder.setType(BillingClient.SkuType.SUBS)
                    mBillingClient!!.querySkuDetailsAsync(
                        builder.build()
                    ) { billingResult, list ->
                        if (billingResult.responseCode == BillingResponseCode.OK) {
                            if (list != null) {
                                // Expects at least two details in the list; the order the library
                                // returns decides which one is stored as first and which as
                                // second.
                                val mSkuDetailsLifetime = list[0]
                                AdPrefs.saveFirstSkuInfo(
                                    context,
                                    mSkuDetailsLifetime.originalJson
                                )
                                val mSkuDetailsLifetime2 = list[1]
                                AdPrefs.saveSecondSkuInfo(
                                    context,
                                    mSkuDetailsLifetime2.originalJson
                                )

                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
        // Runs as soon as startConnection returns, before either asynchronous billing query above
        // has delivered its result.
        NetworkUtils.syncVipState(this)
    }

    /**
     * Receives the outcome of every billing flow, since checkVip, buy and restorePurchases all
     * register this listener on the clients they build.
     */
    private val mPurchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, list ->
            val data = billingResult.debugMessage
            // The debug message is tracked for every result, success or failure, before the
            // response code is examined.
            AnalyticsReporter.trackEvent("vip_activity_subs_message", "key", data!!)
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // A success with purchases shows a toast, then acknowledges and reports each
                // purchase. The success event records only the first purchase's first SKU.
                if (list != null && list.size > 0) {
                    Toast.makeText(
                        this@BaseActivity,
                        R.string.purchase_success,
                        Toast.LENGTH_SHORT
                    ).show()
                    for (purchase in list) {
                        handlePurchase(purchase)
                        NetworkUtils.reportPurchase(
                            this@BaseActivity,
                            purchase.skus[0],
                            purchase.purchaseToken
                        )
                    }
                    val bundle_p = arrayOf("key", list[0].skus[0])
                    AnalyticsReporter.trackEvent("vip_activity_subs_success", *bundle_p)
                } else {
                    // An OK result with a null or empty list is still tracked as a success, with
                    // the marker value in place of an SKU.
                    AnalyticsReporter.trackEvent("vip_activity_subs_success", "key", "no sku")
                }
            } else {
                // Every non-OK code, user cancel included, is tracked only by its number; the VIP
                // flag is not touched on this path.
                AnalyticsReporter.trackEvent(
                    "vip_activity_subs_failed",
                    "key",
                    "" + billingResult.responseCode
                )
                when (billingResult.responseCode) {
                    BillingResponseCode.BILLING_UNAVAILABLE -> {}
                    BillingResponseCode.USER_CANCELED -> {}
                    BillingResponseCode.OK -> {}
                    else -> {}
                }
            }
        }

    /**
     * Acknowledges a completed purchase that has not yet been acknowledged, and sets VIP only when
     * the acknowledgement returns OK. Nothing happens for a pending purchase, an already
     * acknowledged one, or a client that is not ready.
     */
    fun handlePurchase(purchase: Purchase) {
        if (!mBillingClient!!.isReady) {
            return
        }
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val builder = AcknowledgePurchaseParams.newBuilder()
                builder.setPurchaseToken(purchase.purchaseToken)
                val acknowledgePurchaseParams =
                    builder.build()
                // Only this callback writes the VIP flag on this path, so an already acknowledged
                // purchase passing through here does not change VIP.
                mBillingClient!!.acknowledgePurchase(
                    acknowledgePurchaseParams
                ) { billingResult ->
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        AdPrefs.setVip(this@BaseActivity, true)
                        AnalyticsReporter.trackEvent("purchase_confirm")
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh client and connects it; on an OK setup it hands off to recharge with the same
     * activity and index. If setup fails, nothing is launched and nothing is tracked.
     */
    fun buy(activity: Activity, type: Int?) {
        val builder = BillingClient.newBuilder(this)
        builder.setListener(mPurchasesUpdatedListener)
        builder.enablePendingPurchases()
        mBillingClient = builder.build()
        if (!mBillingClient!!.isReady) {
            mBillingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        recharge(activity, type)
                    }
                }

                override fun onBillingServiceDisconnected() {}
            })
        } else {
            recharge(activity, type)
        }
    }

    /**
     * Looks up two subscription IDs and launches the billing flow for the entry at the given index
     * of the returned list. The index must be non-null and inside the list, for example 0 or 1
     * when both IDs resolve.
     */
    private fun recharge(activity: Activity?, index: Int?) {
        if (!mBillingClient!!.isReady) {
            return
        }
        val skuListResult: MutableList<String> = ArrayList()
        skuListResult.add("qrreader_1m")
        skuListResult.add("qrreader_trial_1y")
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skuListResult)
        builder.setType(BillingClient.SkuType.SUBS)
        mBillingClient!!.querySkuDetailsAsync(
            builder.build()
        ) { billingResult, list ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                if (list != null) {
                    // Which product a given index buys depends on the order of the returned
                    // details list, not on the order of the IDs above.
                    val info = list[index!!]
                    val info2 = BillingFlowParams.newBuilder()
                    // Attaches the billing account ID kept in AdPrefs to the flow; activity must
                    // be non-null or the !! throws inside this callback.
                    info2.setObfuscatedAccountId(AdPrefs.getBillingAccountId(activity!!))

                    info2.setSkuDetails(info)
                    val flowParams = info2.build()
                    try {
                        AnalyticsReporter.trackEvent("vip_activity_subs_page_open")
                        // Only starts the purchase screen; the outcome arrives later in
                        // mPurchasesUpdatedListener, which acknowledges and reports the purchase.
                        mBillingClient!!.launchBillingFlow(activity!!, flowParams)//支付

                    } catch (e: Exception) {
                        // An exception with no message is caught without any event being tracked.
                        val message = e.message
                        if (message != null) {
                            AnalyticsReporter.trackEvent(
                                "vip_activity_subs_failed",
                                "key",
                                message
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the package manager reports a non-empty installer for this package. A null
     * installer makes !! throw, and the catch turns that, like any other error, into false.
     */
    fun isStoreVersion(context: Context): Boolean {
        return try {
            context.packageManager.getInstallerPackageName(context.packageName)!!
                .isNotEmpty()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Each gate returns quietly. For a VIP user, a failed ratio roll or a reached daily cap, no
     * request is made and no retry is scheduled.
     */
    fun loadAdmobBiddingInterstitialAdsI1() {
        if (AdPrefs.isVip(this)) {
            return
        }
        if (!remoteControlLoad_I1()) { // dont load
            return
        }
        if (!canLoadAds())  // dont load
            return
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            AdPrefs.getInterstitialAdUnitId(this),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Up to six retries, 2 s to 64 s apart; a success resets the count.
                    admob_bidding_inte_retryAttempt_I1++
                    val delayMillis =
                        TimeUnit.SECONDS.toMillis(
                            2.0.pow(min(6, admob_bidding_inte_retryAttempt_I1))
                                .toLong()
                        )
                    // Handler() binds to the calling thread's Looper. Each retry goes back through
                    // this method, so VIP, the ratio roll and the daily caps are checked again and
                    // can end the retry chain early.
                    val handler = Handler()
                    handler.postDelayed(
                        { // reset the ad load
                            if (admob_bidding_inte_retryAttempt_I1 <= 6) {
                                loadAdmobBiddingInterstitialAdsI1()
                            }
                        },
                        delayMillis
                    )
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    admob_bidding_inte_retryAttempt_I1 = 0
                    val mAdQueues = AdQueues.INSTANCE
                    // Replaces any queued interstitial, so after this callback the queue holds
                    // only this ad; a null queue means the loaded ad is discarded.
                    if (mAdQueues.getInterstitialAdsI1() != null) {
                        if (mAdQueues.getInterstitialAdsI1() != null) {
                            mAdQueues.getInterstitialAdsI1()!!.clear()
                        }
                        val mInterstitialAdHolder =
                            InterstitialAdHolder()
                        mInterstitialAdHolder.setCreateTime(System.currentTimeMillis())
                        mInterstitialAdHolder.setInterstitialAd(interstitialAd)
                        // Dismissing this ad starts the next load, still subject to every gate. A
                        // failed show starts nothing, so the slot stays empty until another load
                        // is triggered.
                        mInterstitialAdHolder.getInterstitialAd()!!.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                /**
                                 * Called when fullscreen content is dismissed.
                                 */
                                override fun onAdDismissedFullScreenContent() {
                                    // previous content is closed
                                    // ready to reload
                                    loadAdmobBiddingInterstitialAdsI1()
                                }

                                /**
                                 * Called when fullscreen content failed to show.
                                 */
                                override fun onAdFailedToShowFullScreenContent(
                                    adError: AdError
                                ) {
                                }

                                /**
                                 * Called when fullscreen content is shown.
                                 */
                                override fun onAdShowedFullScreenContent() {}
                            }
                        mAdQueues.getInterstitialAdsI1()!!.offer(mInterstitialAdHolder)
                    }
                }
            })
    }

    /**
     * Allows loading unless the clock reads earlier than the install time, or today's stored show
     * or native-click count has reached its AdConfig daily limit. A missing map, or a day with no
     * entry, counts as under the limit.
     */
    private fun canLoadAds(): Boolean {
        // check time first
        val currentTime = System.currentTimeMillis()
        val installTime = getInstallTime(this)
        if (currentTime < installTime) {
            return false
        }
        var withinShowLimit = 1
        var withinClickLimit = 1
        // daily ad show counts
        val showCountByDay = AdPrefs.getAdShowCountByDay(this)
        if (showCountByDay != null && !showCountByDay.isEmpty()) {// not null
            // get  today  number
            val daysSinceInstall = ((currentTime - installTime) / (1000 * 60 * 60 * 24)).toInt()
            if (showCountByDay.containsKey(daysSinceInstall)) {
                val count = showCountByDay[daysSinceInstall]
                Log.e("@@@@@", count.toString())
                // Strict less-than: with a limit of 5, a stored count of 5 already blocks loading.
                withinShowLimit = if (count!! < AdConfig.adShowLimitPerDay) {
                    1
                } else {
                    0
                }
            }
        }
        val clickCountByDay = AdPrefs.getNativeClickCountByDay(this)
        if (clickCountByDay != null && !clickCountByDay.isEmpty()) {// not null
            val daysSinceInstall = ((currentTime - installTime) / (1000 * 60 * 60 * 24)).toInt()
            if (clickCountByDay.containsKey(daysSinceInstall)) {
                val count = clickCountByDay[daysSinceInstall]
                withinClickLimit = if (count!! < AdConfig.nativeClickLimitPerDay) {
                    1
                } else {
                    0
                }
            }
        }
        // Both caps must pass. All three loaders call this, so one exceeded cap blocks every ad
        // slot for the rest of that day.
        return withinShowLimit == 1 && withinClickLimit == 1
    }

    /**
     * Adds one to the show counter for the current day index and writes the whole map back. For
     * example, a stored {3=4} on day 3 becomes {3=5}, and a new day adds its key with 1. Earlier
     * days stay in the map, and nothing is recorded while the clock reads earlier than install
     * time.
     */
    private fun AddAdShowCount() {
        val currentTime = System.currentTimeMillis()
        val installTime = getInstallTime(this)
        if (currentTime < installTime) {
            return
        }
        val daysSinceInstall = ((currentTime - installTime) / (1000 * 60 * 60 * 24)).toInt()
        var showCountByDay = AdPrefs.getAdShowCountByDay(this)
        if (showCountByDay == null) {
            showCountByDay = HashMap()
        }
        if (showCountByDay.containsKey(daysSinceInstall)) {
            val count = showCountByDay[daysSinceInstall]
            showCountByDay[daysSinceInstall] = count!! + 1
        } else { // not exist
            showCountByDay[daysSinceInstall] = 1
        }
        AdPrefs.setAdShowCountByDay(this, showCountByDay)
    }

    /**
     * Same per-day counting as the show counter, for native ad clicks. It is called from the N1
     * and N2 onAdClicked callbacks, and canLoadAds reads the result.
     */
    private fun AddNativeAdClickCount() {
        val currentTime = System.currentTimeMillis()
        val installTime = getInstallTime(this)
        if (currentTime < installTime) {
            return
        }
        val daysSinceInstall = ((currentTime - installTime) / (1000 * 60 * 60 * 24)).toInt()
        var clickCountByDay = AdPrefs.getNativeClickCountByDay(this)
        if (clickCountByDay == null) {
            clickCountByDay = HashMap()
        }
        if (clickCountByDay.containsKey(daysSinceInstall)) {
            val count = clickCountByDay[daysSinceInstall]
            clickCountByDay[daysSinceInstall] = count!! + 1
        } else { // not exist
            clickCountByDay[daysSinceInstall] = 1
        }
        AdPrefs.setNativeClickCountByDay(this, clickCountByDay)
    }

    /**
     * Takes the head of the I1 queue, so the ad leaves the queue whether it is shown or found
     * expired. Nothing is shown for a VIP user or when the queue is null or empty.
     */
    fun showInterstitialAd(welfareID: String?, adPosition: String) {
        if (AdPrefs.isVip(this)) { // if no ads, dont show any ads
            return
        }
        val mAdQueues = AdQueues.INSTANCE
        if (mAdQueues.getInterstitialAdsI1() != null) {
            if (mAdQueues.getInterstitialAdsI1()!!.size > 0) {
                // check time
                val mInterstitialAdHolder = mAdQueues.getInterstitialAdsI1()!!.poll()
                val currentTime = System.currentTimeMillis()
                // Age check against AdConfig. With an adExpireMinutes of 60, an ad loaded more
                // than 3,600,000 ms ago is discarded and a fresh load is requested instead.
                if (currentTime - mInterstitialAdHolder!!.getCreateTime() > AdConfig.adExpireMinutes * 60 * 1000) {
                    //  if out of date. just load
                    loadAdmobBiddingInterstitialAdsI1()
                } else {
                    // After a show, the reload comes from the dismissal callback set in
                    // onAdLoaded, not from here. Only P8 to P13 get a show event, but every show
                    // counts toward the daily cap.
                    mInterstitialAdHolder.getInterstitialAd()!!.show(this)
                    if (adPosition.equals("P8")) {
                        AnalyticsReporter.trackEvent("ad_p8_show")
                    } else if (adPosition.equals("P9")) {
                        AnalyticsReporter.trackEvent("ad_p9_show")
                    } else if (adPosition.equals("P10")) {
                        AnalyticsReporter.trackEvent("ad_p10_show")
                    } else if (adPosition.equals("P11")) {
                        AnalyticsReporter.trackEvent("ad_p11_show")
                    } else if (adPosition.equals("P12")) {
                        AnalyticsReporter.trackEvent("ad_p12_show")
                    } else if (adPosition.equals("P13")) {
                        AnalyticsReporter.trackEvent("ad_p13_show")
                    }
                    AddAdShowCount()
                }
            }
        }
        // The welfare event is sent even when no ad was queued or the queued ad had expired.
        if (welfareID != null) {
            AnalyticsReporter.trackEvent("show_cp_ads", "type", welfareID)
        }
    }

    /**
     * Shows the queued N1 ad centered at wrap-content size in the given frame, replacing the
     * frame's children. With a null or empty queue the frame is left untouched and no reload is
     * started.
     */
    fun showNativeAdsN1(
        ad_frameLayout: FrameLayout, clickable: Boolean,
        adPosition: String
    ) {
        if (AdPrefs.isVip(this)) { // if no ads, dont show any ads
            return
        }
        val mAdQueues = AdQueues.INSTANCE
        if (mAdQueues.getNativeAdsN1() != null) {
            if (mAdQueues.getNativeAdsN1()!!.size > 0) {
                val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER
                val adView = layoutInflater
                    .inflate(R.layout.layout_for_admob_native_ad_view, null) as NativeAdView
                // get a ad first


                localAdmobBiddingNativeAd = mAdQueues.getNativeAdsN1()!!.poll()!!
                // The ad is polled before the age check, so an expired ad leaves the queue without
                // being shown and still becomes localAdmobBiddingNativeAd.
                val currentTime = System.currentTimeMillis()
                if (currentTime - localAdmobBiddingNativeAd.getCreateTime() > AdConfig.adExpireMinutes * 60 * 1000) {
                    //  if out of date. no
                } else {
                    // Show events here cover P1 to P4; any other position still shows the ad but
                    // without a show event.
                    if (adPosition.equals("P1")) {
                        AnalyticsReporter.trackEvent("ad_p1_show")
                    } else if (adPosition.equals("P2")) {
                        AnalyticsReporter.trackEvent("ad_p2_show")
                    } else if (adPosition.equals("P3")) {
                        AnalyticsReporter.trackEvent("ad_p3_show")
                    } else if (adPosition.equals("P4")) {
                        AnalyticsReporter.trackEvent("ad_p4_show")
                    }
                    populateNativeAdView(
                        localAdmobBiddingNativeAd.getNativeAd()!!,
                        adView,
                        clickable,
                        adPosition
                    )
                    ad_frameLayout.removeAllViews()
                    ad_frameLayout.addView(adView, layoutParams)
                    ad_frameLayout.visibility = View.VISIBLE
                    // Counts toward the per-day show cap that canLoadAds checks before any further
                    // load.
                    AddAdShowCount()
                }
                // The reload runs whether or not the polled ad was shown, so the slot is refilled
                // for the next call, subject to the load gates.
                loadAdmobBiddingNativeAdsN1()
            }
        }
    }

    /**
     * Same flow as showNativeAdsN1, but on the N2 queue and with show events for P3 to P7.
     */
    fun showNativeAdsN2(
        ad_frameLayout: FrameLayout, canClick: Boolean,
        adPosition: String
    ) {
        if (AdPrefs.isVip(this)) { // if no ads, dont show any ads

            return
        }
        val mAdQueues = AdQueues.INSTANCE
        if (mAdQueues.getNativeAdsN2() != null) {
            if (mAdQueues.getNativeAdsN2()!!.size > 0) {
                val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER
                val adView = layoutInflater
                    .inflate(R.layout.layout_for_admob_native_ad_view, null) as NativeAdView
                // get a ad first
                localAdmobBiddingNativeAd = mAdQueues.getNativeAdsN2()!!.poll()!!
                val currentTime = System.currentTimeMillis()
                if (currentTime - localAdmobBiddingNativeAd.getCreateTime() > AdConfig.adExpireMinutes * 60 * 1000) {
                    //  if out of date. no
                } else {
                    if (adPosition.equals("P3")) {
                        AnalyticsReporter.trackEvent("ad_p3_show")
                    } else if (adPosition.equals("P4")) {
                        AnalyticsReporter.trackEvent("ad_p4_show")
                    } else if (adPosition.equals("P5")) {
                        AnalyticsReporter.trackEvent("ad_p5_show")
                    } else if (adPosition.equals("P6")) {
                        AnalyticsReporter.trackEvent("ad_p6_show")
                    } else if (adPosition.equals("P7")) {
                        AnalyticsReporter.trackEvent("ad_p7_show")
                    }
                    populateNativeAdView(
                        localAdmobBiddingNativeAd.getNativeAd()!!,
                        adView,
                        canClick,
                        adPosition
                    )
                    ad_frameLayout.removeAllViews()
                    ad_frameLayout.addView(adView, layoutParams)
                    ad_frameLayout.visibility = View.VISIBLE
                    AddAdShowCount()
                }
                // As with N1, the reload follows every poll, whether the ad was shown or expired.
                loadAdmobBiddingNativeAdsN2()
            }
        }
    }

    /**
     * Requests one N1 native ad. The loaded ad reaches the queue through NativeAdN1Loaded, while
     * this AdListener only handles clicks, failures and the retry counter.
     */
    fun loadAdmobBiddingNativeAdsN1() {
        if (AdPrefs.isVip(this)) {
            return
        }
        if (!remoteControlLoad_N1()) { // dont load
            return
        }
        if (!canLoadAds()) return
        Log.e("+++++", System.currentTimeMillis().toString())
        val adRequest = AdRequest.Builder().build()
        val builder = AdLoader.Builder(this, AdPrefs.getNativeAdUnitIdN1(this))
        builder.forNativeAd(NativeAdN1Loaded)
        val adListener: AdListener = object : AdListener() {
            // Each click on an N1 ad raises the daily native click count, which can stop all
            // further loads for that day.
            override fun onAdClicked() {
                super.onAdClicked()
                AnalyticsReporter.trackEvent("ad_unit_n1_click")
                AddNativeAdClickCount()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Same backoff as the interstitial: failure n waits 2^min(6, n) seconds, so the
                // third consecutive failure waits 8 s. Once the count passes 6, the delayed
                // callback no longer reloads.
                admob_bidding_native_retryAttempt_N1++
                val delayMillis = TimeUnit.SECONDS.toMillis(
                    2.0.pow(
                        min(
                            6,
                            admob_bidding_native_retryAttempt_N1
                        )
                    ).toLong()
                )
                val handler = Handler()
                handler.postDelayed({ // reset the ad load
                    if (admob_bidding_native_retryAttempt_N1 <= 6) {
                        loadAdmobBiddingNativeAdsN1()
                    }
                },
                    delayMillis
                )
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdLoaded() {
                Log.e("n1 load time", System.currentTimeMillis().toString())
                // A success resets the backoff, so the next failure waits 2 s again.
                admob_bidding_native_retryAttempt_N1 = 0
                super.onAdLoaded()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }
        }
        val adLoader = builder.withAdListener(adListener).build()
        adLoader.loadAd(adRequest)
    }

    /**
     * Mirror of the N1 loader for the N2 unit, with its own retry counter, click event and queue
     * listener.
     */
    fun loadAdmobBiddingNativeAdsN2() {
        if (AdPrefs.isVip(this)) {
            return
        }
        if (!remoteControlLoad_N2()) { // dont load
            return
        }
        if (!canLoadAds()) return
        val adRequest = AdRequest.Builder().build()
        val builder = AdLoader.Builder(this, AdPrefs.getNativeAdUnitIdN2(this))
        builder.forNativeAd(NativeAdN2Loaded)
        val adListener: AdListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                AnalyticsReporter.trackEvent("ad_unit_n2_click")
                AddNativeAdClickCount()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Seventh and later consecutive failures still post a callback, but it skips the
                // reload until a success resets this counter.
                admob_bidding_native_retryAttempt_N2++
                val delayMillis = TimeUnit.SECONDS.toMillis(
                    2.0.pow(
                        min(
                            6,
                            admob_bidding_native_retryAttempt_N2
                        )
                    ).toLong()
                )
                val handler = Handler()
                handler.postDelayed(
                    {
                        if (admob_bidding_native_retryAttempt_N2 <= 6) {
                            loadAdmobBiddingNativeAdsN2()
                        }
                    },
                    delayMillis
                )
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdLoaded() {
                // Resetting here lets a later failure start the retry chain again from 2 s.
                admob_bidding_native_retryAttempt_N2 = 0
                super.onAdLoaded()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }
        }
        val adLoader = builder.withAdListener(adListener).build()
        adLoader.loadAd(adRequest)
    }

    /**
     * Random gate applied to each load attempt. The ratio is scaled to tenths and truncated, so
     * 0.75 gives 7 and a roll of 0 to 9 passes 7 times in 10. A ratio of 0 or below never loads,
     * and 1 or above always loads.
     */
    private fun remoteControlLoad_I1(): Boolean {
        val loadTenths = (AdConfig.interstitialI1LoadRatio * 10).toInt()
        val roll = Random().nextInt(10)
        return roll < loadTenths
    }

    /**
     * Same tenths gate, using the N1 ratio from AdConfig.
     */
    private fun remoteControlLoad_N1(): Boolean {
        val loadTenths = (AdConfig.nativeN1LoadRatio * 10).toInt()
        val roll = Random().nextInt(10)
        return roll < loadTenths
    }

    /**
     * Same tenths gate, using the N2 ratio from AdConfig.
     */
    private fun remoteControlLoad_N2(): Boolean {
        val loadTenths = (AdConfig.nativeN2LoadRatio * 10).toInt()
        val roll = Random().nextInt(10)
        return roll < loadTenths
    }

    /**
     * Handles the restore query result. On an OK query, any PURCHASED subscription makes the user
     * VIP and reports the first one; otherwise VIP is cleared. A failed query changes nothing and
     * shows no toast.
     */
    private val mPurchasesResponseListener = PurchasesResponseListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingResponseCode.OK) {
            val purchased = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            if (purchased.size > 0) {
                AdPrefs.setVip(this@BaseActivity, true)
                NetworkUtils.reportPurchase(
                    this@BaseActivity,
                    purchased[0].skus[0],
                    purchased[0].purchaseToken
                )
                // Each toast is created on a new thread that first prepares its own Looper, since
                // Toast needs one on the creating thread whichever thread delivers this callback.
                Thread {
                    Looper.prepare()
                    Toast.makeText(
                        this@BaseActivity,
                        R.string.restore_success,
                        Toast.LENGTH_SHORT
                    ).show()
                    Looper.loop()
                }.start()
                AnalyticsReporter.trackEvent("vip_activity_restore_success")
            } else {
                Thread {
                    Looper.prepare()
                    Toast.makeText(
                        this@BaseActivity,
                        R.string.not_purchase,
                        Toast.LENGTH_SHORT
                    ).show()
                    Looper.loop()
                }.start()
                AnalyticsReporter.trackEvent("vip_activity_restore_failed")
                AdPrefs.setVip(this@BaseActivity, false)
            }
        }
    }

    /**
     * Open so subclasses can override it. It connects a new client and passes the subscription
     * query result to mPurchasesResponseListener; a failed setup does nothing.
     */
    open fun restorePurchases(context: Context) {
        val builder = BillingClient.newBuilder(context)
        builder.setListener(mPurchasesUpdatedListener)
        builder.enablePendingPurchases()
        mBillingClient = builder.build()
        mBillingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    mBillingClient!!.queryPurchasesAsync(
                        "subs",
                        mPurchasesResponseListener
                    )
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Opens AdFullScreenDialog as a full-screen native ad, passing placement 2 the first time and
     * 3 afterwards. The dialog starts only when the N2 queue holds at least one ad.
     */
    fun showNativeAdASInterstitialAD(activity: Activity, where: String?) {
        if (AdPrefs.isVip(this)) {
            return
        }
        val intent = Intent()
        if (AdPrefs.isFirstFullScreenAd(activity)) {
            intent.putExtra("adplacement", 2)
            intent.setClass(activity, AdFullScreenDialog::class.java)
            AnalyticsReporter.trackEvent("ad_p3_start_show")
            val mAdQueues = AdQueues.INSTANCE
            if (mAdQueues.getNativeAdsN2() != null) {
                if (mAdQueues.getNativeAdsN2()!!.size > 0) { // has ads
                    startActivity(intent)
                }
            }
            // The first-time flag is cleared even when no ad was queued, so later calls use
            // placement 3 even if the first dialog never opened.
            AdPrefs.setFirstFullScreenAd(activity, false)
        } else {
            intent.putExtra("adplacement", 3)
            intent.setClass(activity, AdFullScreenDialog::class.java)
            AnalyticsReporter.trackEvent("ad_p4_start_show")
            val mAdQueues = AdQueues.INSTANCE
            if (mAdQueues.getNativeAdsN2() != null) {
                if (mAdQueues.getNativeAdsN2()!!.size > 0) { // has ads
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Tracks the splash event, then takes the same full-screen native path with this activity; the
     * where argument is not passed on.
     */
    fun showSplashAd(where: String?) {
        if (AdPrefs.isVip(this)) {
            return
        }
        AnalyticsReporter.trackEvent("show_splash_ad")
        showNativeAdASInterstitialAD(this, "oppenapp")
    }

    /**
     * Maps positions P1 to P7 to click events that carry value as the type; any other position
     * sends nothing.
     */
    fun sendClickEvent(adPosition: String, value: String) {
        if (adPosition.equals("P1")) {
            AnalyticsReporter.trackEvent("ad_p1_click", "type", value)
        } else if (adPosition.equals("P2")) {
            AnalyticsReporter.trackEvent("ad_p2_click", "type", value)
        } else if (adPosition.equals("P3")) {
            AnalyticsReporter.trackEvent("ad_p3_click", "type", value)
        } else if (adPosition.equals("P4")) {
            AnalyticsReporter.trackEvent("ad_p4_click", "type", value)
        } else if (adPosition.equals("P5")) {
            AnalyticsReporter.trackEvent("ad_p5_click", "type", value)
        } else if (adPosition.equals("P6")) {
            AnalyticsReporter.trackEvent("ad_p6_click", "type", value)
        } else if (adPosition.equals("P7")) {
            AnalyticsReporter.trackEvent("ad_p7_click", "type", value)
        }
    }

    /**
     * Called at the end of populateNativeAdView. For each of P1 to P7 it records whether the ad's
     * asset views were made clickable.
     */
    fun sendCanClickEvent(canClick: Boolean, adPosition: String) {
        if (adPosition.equals("P1")) {
            if (canClick) {
                AnalyticsReporter.trackEvent("ad_p1_can_click")
            } else {
                AnalyticsReporter.trackEvent("ad_p1_cannot_click")
            }
        } else if (adPosition.equals("P2")) {
            if (canClick) {
                AnalyticsReporter.trackEvent("ad_p2_can_click")
            } else {
                AnalyticsReporter.trackEvent("ad_p2_cannot_click")
            }
        } else if (adPosition.equals("P3")) {
            if (canClick) {
                AnalyticsReporter.trackEvent("ad_p3_can_click")
            } else {
                AnalyticsReporter.trackEvent("ad_p3_cannot_click")
            }
        } else if (adPosition.equals("P4")) {
            if (canClick) {
                AnalyticsReporter.trackEvent("ad_p4_can_click")
            } else {
                AnalyticsReporter.trackEvent("ad_p4_cannot_click")
            }
        } else if (adPosition.equals("P5")) {
            if (canClick) {
                AnalyticsReporter.trackEvent("ad_p5_can_click")
            } else {
                AnalyticsReporter.trackEvent("ad_p5_cannot_click")
            }
        } else if (adPosition.equals("P6")) {
            if (canClick) {
                AnalyticsReporter.trackEvent("ad_p6_can_click")
            } else {
                AnalyticsReporter.trackEvent("ad_p6_cannot_click")
            }
        } else if (adPosition.equals("P7")) {
            if (canClick) {
                AnalyticsReporter.trackEvent("ad_p7_can_click")
            } else {
                AnalyticsReporter.trackEvent("ad_p7_cannot_click")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Destroys only the ad last polled by a show method and clears its reference, so a second call
     * leaves it alone. The frame is emptied in every case.
     */
    fun destroyNativeAd(ad_frameLayout: FrameLayout) {
        if (localAdmobBiddingNativeAd != null) {
            if (localAdmobBiddingNativeAd.getNativeAd() != null) {
                localAdmobBiddingNativeAd.getNativeAd()!!.destroy()
                localAdmobBiddingNativeAd.setNativeAd(null)
            }
        }
        ad_frameLayout.removeAllViews()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Empties all three queues, releasing each held ad, puts in new empty lists, and then requests
     * a fresh ad for each slot. A queue that is null or already empty is left as it is, and the
     * reloads still pass through every gate.
     */
    fun resetAds() {
        AnalyticsReporter.trackEvent("ad_reset")
        val mAdQueues = AdQueues.INSTANCE
        if (mAdQueues.getInterstitialAdsI1() != null) {
            if (mAdQueues.getInterstitialAdsI1()!!.size > 0) { // some exist
                val eventParams = arrayOf(
                    "key",
                    "" + mAdQueues.getInterstitialAdsI1()!!.size
                )
                AnalyticsReporter.trackEvent("ad_reset_inter", *eventParams)
                for (mInterItem in mAdQueues.getInterstitialAdsI1()!!) {
                    val holder = mAdQueues.getInterstitialAdsI1()!!.poll()
                    // Interstitial holders only drop their ad reference, whereas native ads in the
                    // two queues below are destroyed.
                    holder!!.setInterstitialAd(null)
                }
                // just clear
                mAdQueues.getInterstitialAdsI1()!!.clear()
                // The setters replace the list object inside the shared singleton, so later reads
                // through AdQueues get the new empty list.
                mAdQueues.setInterstitialAdsI1(null)
                mAdQueues.setInterstitialAdsI1(LinkedList<InterstitialAdHolder>())
            }
        }
        if (mAdQueues.getNativeAdsN1() != null) {
            if (mAdQueues.getNativeAdsN1()!!.size > 0) { // some exist
                val eventParams =
                    arrayOf("key", "" + mAdQueues.getNativeAdsN1()!!.size)
                AnalyticsReporter.trackEvent("ad_reset_inter", *eventParams)
                for (mNativeItem in mAdQueues.getNativeAdsN1()!!) {
                    val holder = mAdQueues.getNativeAdsN1()!!.poll()
                    if (holder != null) {
                        holder.getNativeAd()!!.destroy()
                    }
                }
                // just clear
                mAdQueues.getNativeAdsN1()!!.clear()
                mAdQueues.setNativeAdsN1(null)
                mAdQueues.setNativeAdsN1(LinkedList<NativeAdHolder>())
            }
        }
        if (mAdQueues.getNativeAdsN2() != null) {
            if (mAdQueues.getNativeAdsN2()!!.size > 0) { // some exist
                val eventParams =
                    arrayOf("key", "" + mAdQueues.getNativeAdsN2()!!.size)
                AnalyticsReporter.trackEvent("ad_reset_inter", *eventParams)
                for (mNativeItem in mAdQueues.getNativeAdsN2()!!) {
                    val holder = mAdQueues.getNativeAdsN2()!!.poll()
                    if (holder != null) {
                        holder.getNativeAd()!!.destroy()
                    }
                }
                // just clear
                mAdQueues.getNativeAdsN2()!!.clear()
                mAdQueues.setNativeAdsN2(null)
                mAdQueues.setNativeAdsN2(LinkedList<NativeAdHolder>())
            }
        }
        // Reload order is interstitial, then N2, then N1; each call can still stop at VIP, at the
        // ratio roll or at a daily cap.
        loadAdmobBiddingInterstitialAdsI1()
        loadAdmobBiddingNativeAdsN2()
        loadAdmobBiddingNativeAdsN1()
    }
}
