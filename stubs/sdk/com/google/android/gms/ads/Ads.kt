// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves.
// No network: a load delivers a placeholder ad through its callbacks on the main looper, or a
// LoadAdError when the ad unit id is empty; showing a full-screen ad reports shown and
// its paid event, then dismissed. Only the members the app calls are here.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdRequest private constructor() {
    class Builder {
        /** Accepted for the mediation network; the placeholder ads have no network to hand it to. */
        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder = this
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "{ \"Code\": $code, \"Message\": \"$message\", \"Domain\": \"$domain\" }"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

/** Revenue of one impression: [valueMicros] millionths of [currencyCode]. */
class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

class ResponseInfo(val mediationAdapterClassName: String?)

class MediaContent(val mainImage: Drawable?)

/** Shared plumbing of the placeholder ads (stand-in only, no vendor API). */
object PlaceholderAds {
    @JvmStatic
    fun post(action: Runnable) {
        Handler(Looper.getMainLooper()).post(action)
    }

    /** Delivers on the main looper: [failed] for an empty ad unit id, else the ad [make] builds. */
    fun <T> load(adUnitId: String?, failed: (LoadAdError) -> Unit, make: (String) -> T, loaded: (T) -> Unit) = post {
        if (adUnitId.isNullOrEmpty()) failed(LoadAdError(1, "Invalid request: the ad unit ID is empty.", "com.google.android.gms.ads"))
        else loaded(make(adUnitId))
    }

    /** Every placeholder impression earns 1000 micros USD (a $1 eCPM), precision 1 = estimated. */
    @JvmStatic
    fun impressionValue() = AdValue(1, "USD", 1000L)

    /** Placeholder ads are served by AdMob itself. */
    @JvmStatic
    fun responseInfo() = ResponseInfo(AdMobAdapter::class.java.name)
}

/** What the interstitial and app-open placeholders share: no screen of their own to show. */
abstract class PlaceholderFullScreenAd(val adUnitId: String) {
    val responseInfo: ResponseInfo = PlaceholderAds.responseInfo()
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var paidEventListener: OnPaidEventListener? = null
    private var immersiveMode = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidEventListener = listener
    }

    /** Kept for the show; the placeholder draws no full-screen content to hide the bars from. */
    fun setImmersiveMode(immersiveModeEnabled: Boolean) {
        immersiveMode = immersiveModeEnabled
    }

    /**
     * Draws nothing and ignores the activity. Dismissal follows on the main looper with no user
     * action, unlike the SDK's ad, which waits for the user to close it.
     */
    fun show(activity: Activity) {
        PlaceholderAds.post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            paidEventListener?.onPaidEvent(PlaceholderAds.impressionValue())
        }
        PlaceholderAds.post { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
    }
}

object MobileAds {
    @JvmStatic
    @JvmOverloads
    fun initialize(context: Context, listener: OnInitializationCompleteListener? = null) = PlaceholderAds.post {
        val status = AdapterStatus("Placeholder ads, no network", 0)
        listener?.onInitializationComplete(InitializationStatus(mapOf(AdMobAdapter::class.java.name to status)))
    }
}

class AdLoader private constructor(
    private val adUnitId: String?,
    private val nativeListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    fun loadAd(adRequest: AdRequest) = PlaceholderAds.load(adUnitId, { adListener?.onAdFailedToLoad(it) },
        { NativeAd(it, adListener) }) {
        nativeListener?.onNativeAdLoaded(it)
        adListener?.onAdLoaded()
    }

    class Builder(context: Context, private val adUnitId: String?) {
        private var nativeListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeListener = listener }
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        /** The placeholder native ad has no choices (media, ad-choices corner) to apply them to. */
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(adUnitId, nativeListener, adListener)
    }
}

/** A banner: loading puts a placeholder label in it. */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Ignores the request and reports to no listener, whereas the SDK's AdView calls its
     * AdListener on load or failure.
     */
    fun loadAd(adRequest: AdRequest) = PlaceholderAds.post {
        removeAllViews()
        addView(TextView(context).apply { text = "Test Ad"; gravity = Gravity.CENTER })
    }
}
