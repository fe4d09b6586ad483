/*
 * Checks AdsConfigImpl's rules, AdMobUtils' ad caches and loads, and the ad calls of BaseActivity
 * reached through AdProbe. Every test builds on model(): two identical placement slots that map
 * P0, P1, P4 and P5 to interstitial, open and native positions (P1 differs from P0 only by nativeR
 * 1.0), plus a connected unit for P_Inte only. config.update swaps in a copy with one field
 * changed, config then decides slot, unit, probability and caps, and utils loads through it,
 * counts shows in AdPrefs and reports revenue. The static currentVpnIp and AdMobUtils.INSTANCE are
 * cleared after each test.
 */
package com.lanterel.vpn.rules

import android.view.View
import app.ads.AdsConfigImpl
import app.core.AdPrefs
import attribution.AttributionConfig
import attribution.AttributionTracker
import backend.BackendInitializer
import backend.BackendStandIn
import com.google.ad.AdMobUtils
import com.google.ad.InteLoadCallback
import com.google.ad.NativeLoadCallback
import com.google.ad.OpenLoadCallback
import com.google.ad.model.AdConfigModel
import com.google.ad.model.AdPositionModel
import com.google.ad.model.LocalAdClickModel
import com.google.ad.model.LocalAdShowModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.lanterel.vpn.core.LocalVpnService
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.ui.base.BaseActivity
import com.lanterel.vpn.ui.base.LoadAdCallback
import com.lanterel.vpn.ui.idle
import com.lanterel.vpn.ui.until
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A screen on the app's ad base, handing its protected ad calls' results to the test. */
class AdProbe : BaseActivity() {
    /**
     * Collects, in call order, the ad on load or the AdError (possibly null) on failure.
     */
    val results = mutableListOf<Any?>()
    private val callback = object : LoadAdCallback() {
        override fun onLoaded(adPositionModel: AdPositionModel, ad: Any) { results += ad }
        override fun onLoadFail(error: AdError?) { results += error }
    }

    override fun getBindingView() = View(this)
    override fun initData() {}
    /**
     * Both calls are protected on the base, so the probe wraps them for the test.
     */
    fun show(ap: String) = showInteAd(ap, loadCallback = callback)
    fun nativeOrInte(ap: String) = loadInteOrAd(ap, callback)
}

/** Placements, units, probability and daily caps; the ad caches; the ad base's loads. */
@RunWith(RobolectricTestRunner::class)
class AdsRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val hour = 3_600_000L
    /**
     * Every position has probability 1.0 and isCache true; nativeR is 0 unless given.
     */
    private fun pos(pid: String, nativeR: Double = 0.0) = AdPositionModel(probability = 1.0, nativeR = nativeR, isCache = true, pid = pid)
    private val slot = mapOf("P0" to pos("P_Inte"), "P1" to pos("P_Inte", 1.0), "P4" to pos("P_Open"), "P5" to pos("P_Native"))
    private val units = mapOf("P_Inte" to "unit/inte", "P_Native" to "unit/native", "P_Open" to "unit/open")
    private fun model() = AdConfigModel(placement = listOf(slot, slot), adUnits = units.toMutableMap(),
        connectedUnits = mutableMapOf("P_Inte" to "unit/inte-c"))
    /**
     * JUnit builds a new test instance for each test, so config and utils start fresh every time.
     */
    private val config = AdsConfigImpl(model())
    private val utils = AdMobUtils(app, config)

    @After
    fun reset() {
        // Both are static: currentVpnIp steers unit choice and INSTANCE is what the base
        // activity's ad calls use.
        LocalVpnService.currentVpnIp = null
        AdMobUtils.INSTANCE = null
        BackendInitializer.initialize()
    }

    @Test
    fun placementSlotFollowsInstallAgeAndUnitFollowsTheTunnel() {
        // The install is two hours old: with retainHours 3 that age falls under the limit and the
        // first slot applies, and with retainHours 1 it is past it and the second applies.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime =
            System.currentTimeMillis() - 2 * hour
        val slots = listOf(mapOf("P0" to pos("early")), mapOf("P0" to pos("late")))
        config.update(model().copy(retainHours = 3.0, placement = slots))
        assertEquals("early", config.getAdp("P0")!!.pid)
        config.update(model().copy(retainHours = 1.0, placement = slots))
        assertEquals("late", config.getAdp("P0")!!.pid)
        assertNull(config.getAdp("P9"))
        assertEquals("unit/inte", config.getAdUnit("P_Inte"))
        LocalVpnService.currentVpnIp = VpnIpModel().apply { countryCode = "US" }
        assertEquals("unit/inte-c", config.getAdUnit("P_Inte"))
        // P_Native has no connected unit, and the lookup gives null instead of falling back to
        // adUnits.
        assertNull(config.getAdUnit("P_Native"))
    }

    @Test
    fun probabilityEdgesAndDailyCapsThatResetAfterADay() {
        config.update(model().copy(adShowLimit = 2, adClickLimit = 2))
        // Only 1.0 gives true; both 0.0 and the out-of-range 1.5 give false.
        assertEquals(listOf(false, false, true), listOf(0.0, 1.5, 1.0).map(config::getProbability))
        assertTrue(config.isLoadAd(1.0))
        // Two clicks reach the click limit of 2 and loading stops.
        repeat(2) { config.updateLocalAdClick() }
        assertFalse(config.isLoadAd(1.0))
        // A click record 25 h old is past a day: loading is allowed again and the stored count is
        // reset to 0.
        AdPrefs.saveLocalAdClick(LocalAdClickModel(2, System.currentTimeMillis() - 25 * hour))
        assertTrue(config.isLoadAd(1.0))
        assertEquals(0, AdPrefs.localAdClick!!.clickAdCount)
        // Three shows pass the show limit of 2.
        repeat(3) { config.updateLocalAdShow() }
        assertFalse(config.isLoadAd(1.0))
        // 23 h is still within a day, so the cap holds; at 25 h it is lifted.
        AdPrefs.saveLocalAdShow(LocalAdShowModel(3, System.currentTimeMillis() - 23 * hour))
        assertFalse(config.isLoadAd(1.0))
        AdPrefs.saveLocalAdShow(LocalAdShowModel(3, System.currentTimeMillis() - 25 * hour))
        assertTrue(config.isLoadAd(1.0))
    }

    @Test
    fun cachedAdsAreHandedOutOnceExpireAndOpenAdsShareOnePool() {
        utils.cacheInteAd("P0")
        utils.cacheNativeAd("P5")
        utils.cacheOpenAd("P4", tag = "US")
        idle()
        // While the service is not running, analytics suffixes the unit with "-D"; the last three
        // events for P0 are load start, load end and cache add, in that order.
        assertEquals(listOf("load_inte_ad_start", "load_inte_ad_end", "add_cache_inte"), FirebaseAnalytics.getInstance(app)
            .loggedEvents.filter { it.second?.getString("adUnit") == "P0-D" }.takeLast(3).map { it.first })
        assertNotNull(utils.cacheInteAds.fetchCache("P0"))
        // fetchCache hands a cached ad out once and removes it.
        assertNull(utils.cacheInteAds.fetchCache("P0"))
        assertNotNull(utils.cacheNativeAds.fetchCache("P5"))
        assertNull(utils.cacheNativeAds.fetchCache("P5"))
        assertNotNull(utils.cacheOpenAds.fetchCache("P4")) // cached under "US", fetched under ""
        utils.cacheInteAd("P0", tag = "US") // not connected: the default tag is ""
        utils.cacheNativeAd("P5", tag = "US")
        idle()
        // Interstitial and native caches are keyed by tag, so ads cached under "US" come back when
        // fetched under "US".
        assertNotNull(utils.cacheInteAds.fetchCache("P0", "US"))
        assertNotNull(utils.cacheNativeAds.fetchCache("P5", "US"))
        utils.cacheInteAd("P0")
        idle()
        // One more P0 ad is cached, then cacheTime 0 makes it stale: validCache turns false and
        // fetch gives null.
        config.update(model().copy(cacheTime = 0.0))
        assertFalse(utils.cacheInteAds.validCache())
        assertNull(utils.cacheInteAds.fetchCache("P0"))
    }

    @Test
    fun missingPlacementFailsWithNullAndAShownAdPaysRevenueToFunctionsAndAttribution() {
        val fails = mutableListOf<AdError?>()
        var inte: InterstitialAd? = null
        // For an unknown placement each of the three loads fails with a null error, before any
        // looper work runs.
        utils.loadInteAds("P9", callback = object : InteLoadCallback {
            override fun loadFail(e: AdError?) { fails += e }
            override fun loaded(ad: InterstitialAd) {}
        })
        utils.loadOpenAds("P9", callback = object : OpenLoadCallback {
            override fun loadFail(e: AdError?) { fails += e }
            override fun loaded(ad: AppOpenAd) {}
        })
        utils.loadNativeAds("P9", callback = object : NativeLoadCallback() {
            override fun loadFail(e: AdError?) { fails += e }
            override fun loaded(ad: NativeAd) {}
        })
        assertEquals(listOf(null, null, null), fails)

        // BackendStandIn(0) binds a system-chosen port.
        val backend = BackendStandIn(0).start()
        try {
            Firebase.functions.useEmulator("127.0.0.1", backend.port)
            AttributionTracker.init(app, AttributionConfig("key", "secret"))
            utils.loadInteAds("P0", callback = object : InteLoadCallback {
                override fun loadFail(e: AdError?) { fails += e }
                override fun loaded(ad: InterstitialAd) { inte = ad }
            })
            idle()
            utils.showInteAds("P0", Robolectric.buildActivity(AdProbe::class.java).setup().get(), inte)
            idle()
            AttributionTracker.trackedEvents.last().let {
                assertEquals(listOf("AdMob", "USD", "unit/inte"), listOf(it.adPlatform, it.currency, it.adUnitId))
                // The same paid value arrives as 0.001 at attribution and as "1000" at the
                // function, a factor of 1,000,000 apart.
                assertEquals(0.001, it.revenue, 1e-9)
            }
            // The show was counted once in AdPrefs.
            assertEquals(1, AdPrefs.localAdShow!!.showAdCount)
            // The function call arrives in the background, hence the wait.
            until { backend.received.any { it.first == "functions/admob_revenue2" } }
            val data = backend.received.first { it.first == "functions/admob_revenue2" }.second.getJSONObject("data")
            assertEquals(listOf("1000", "unit/inte"), listOf(data.getString("revenue"), data.getString("ad_unit_id")))
        } finally {
            backend.stop()
        }
    }

    @Test
    fun showInteAdTakesTheCacheThenTimesOutAndCachesTheLateAd() {
        // Makes the probe's base-class calls use this test's utils and config.
        AdMobUtils.INSTANCE = utils
        val probe = Robolectric.buildActivity(AdProbe::class.java).setup().get()
        // An unknown placement hands null to the callback at once.
        probe.show("P9")
        assertEquals(listOf<Any?>(null), probe.results)
        utils.cacheInteAd("P0")
        idle()
        probe.show("P0")
        // The cached interstitial is handed over without a new load.
        assertTrue(probe.results[1] is InterstitialAd)
        // With a timeout of 0 and an empty cache the show gives up with null; the ad that loads
        // afterwards goes into the cache, so validCache is true.
        config.update(model().copy(adRequestTimeout = 0))
        probe.show("P0")
        idle()
        assertEquals(3, probe.results.size)
        assertNull(probe.results[2])
        assertTrue(utils.cacheInteAds.validCache())
    }

    @Test
    fun loadInteOrAdDeliversACachedNativeAfterTwoSecondsOrLoadsTheInterstitial() {
        AdMobUtils.INSTANCE = utils
        val probe = Robolectric.buildActivity(AdProbe::class.java).setup().get()
        // P1 has nativeR 1.0, which steers loadInteOrAd to the native ad.
        utils.cacheNativeAd("P1")
        idle()
        probe.nativeOrInte("P1")
        // After 1900 ms nothing is delivered; 200 ms more crosses 2 s and the native ad arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertTrue(probe.results.isEmpty())
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(probe.results.single() is NativeAd)
        // P0 has nativeR 0, so an interstitial is loaded instead.
        probe.nativeOrInte("P0")
        idle()
        assertTrue(probe.results[1] is InterstitialAd)
        // An unknown placement gives null before any looper work.
        probe.nativeOrInte("P9")
        assertNull(probe.results[2])
    }
}
