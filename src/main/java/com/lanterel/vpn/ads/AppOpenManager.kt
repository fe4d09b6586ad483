/*
 * Shows app-open ads when the app comes back to the foreground. On construction it registers
 * itself for activity lifecycle callbacks and starts caching an ad for position P4. It counts
 * started activities. When that count falls to zero outside a configuration change, it marks the
 * app as backgrounded. The next start from zero shows the cached ad through AdMobUtils, and each
 * shown ad triggers caching of the next one.
 */
package com.lanterel.vpn.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.ad.AdMobUtils
import com.google.ad.InteShowCallback
import com.lanterel.vpn.dialog.AdFullScreenDialog
import com.lanterel.vpn.ui.AdActivity

/**
 * App-open ads: caches one at start, and whenever the app comes back to the foreground shows the
 * cached one over the activity being resumed (never over a splash or ad screen), then caches the
 * next.
 */
class AppOpenManager(application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * Activities between onStart and onStop; zero means no screen of the app is visible.
     */
    private var startedCount = 0
    private var changingConfigurations = false
    private var wasInBackground = false
    private var isShowingAd = false

    init {
        application.registerActivityLifecycleCallbacks(this)
        AdMobUtils.INSTANCE?.cacheOpenAd(AD_POSITION)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1 && !changingConfigurations && wasInBackground) {
            showAdIfAvailable(activity)
        }
        changingConfigurations = false
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        changingConfigurations = activity.isChangingConfigurations
        if (startedCount == 0 && !changingConfigurations) wasInBackground = true
    }

    private fun showAdIfAvailable(activity: Activity) {
        val adMobUtils = AdMobUtils.INSTANCE ?: return
        // isShowingAd blocks a second ad while one is on screen; only the dismiss callback clears
        // it.
        if (isShowingAd || isSplashOrAdScreen(activity)) return
        val ad = adMobUtils.cacheOpenAds.fetchCache(AD_POSITION)
        // With nothing cached, no ad is shown this time, and loading starts so one is ready for
        // the next return.
        if (ad == null) {
            adMobUtils.cacheOpenAd(AD_POSITION)
            return
        }
        isShowingAd = true
        adMobUtils.showOpenAds(AD_POSITION, activity, ad, object : InteShowCallback() {
            override fun shown(ap: String) {
                adMobUtils.cacheOpenAd(ap)
            }

            override fun dismiss() {
                // Cleared only here, so an ad that is never dismissed keeps later returns from
                // showing any ad.
                isShowingAd = false
            }
        })
    }

    /**
     * Also skips any activity whose class is in the Google Mobile Ads package, since those host
     * full-screen ads themselves.
     */
    private fun isSplashOrAdScreen(activity: Activity): Boolean =
        activity is com.lanterel.vpn.ui.SplashActivity || activity is com.lanterel.vpn.SplashActivity ||
            activity is AdActivity || activity is AdFullScreenDialog ||
            activity.javaClass.name.startsWith("com.google.android.gms.ads.")

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private const val AD_POSITION = "P4"
    }
}
