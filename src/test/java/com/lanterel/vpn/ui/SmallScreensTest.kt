/*
 * Robolectric tests that build each small screen as an activity, tap its views and check what it
 * starts, whether it finishes, and what it leaves in AdPrefs or the analytics log. The ad tests
 * load or cache ads through the AdMobUtils statics, then let the main looper run with idle(),
 * until() or a paused clock before checking visibility or AdPrefs.localAdShow. The ad show count
 * persists in preferences, so the counts asserted here depend on the order of steps inside each
 * test. The @After step clears the static AdMobUtils.INSTANCE between tests.
 */
package com.lanterel.vpn.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import analytics.AnalyticsReporter
import app.core.AdPrefs
import com.google.ad.AdMobUtils
import com.google.ad.model.LocalAdShowModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanterel.vpn.WebViewActivity
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.service.VpnService
import com.minidev.vpn.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Consent page, location, failed connection, About, ad screen, app-open ads. */
@RunWith(RobolectricTestRunner::class)
class SmallScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun freshAds() {
        // Static fields outlive a single test, so the instance is nulled after every test; no test
        // then sees an instance set up under an earlier test's application.
        AdMobUtils.INSTANCE = null
    }

    @Test
    fun aboutShowsTitleAndOpensPrivacyPageAndTermsInBrowser() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("About us", about.requireViewById<TextView>(R.id.toolbar_title).text.toString())
        click(about, R.id.privacy_url)
        // The privacy link opens inside the app, in WebViewActivity with the URL as the "web_url"
        // extra; the terms link below leaves the app as an ACTION_VIEW intent instead.
        nextStarted()!!.let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals(about.getString(R.string.privacy_url), it.getStringExtra("web_url"))
        }
        click(about, R.id.terms_url)
        // Comparing two Pairs checks the action and the data URI in one assertion.
        nextStarted()!!.let { assertEquals(Intent.ACTION_VIEW to about.getString(R.string.terms_url), it.action to it.dataString) }
        click(about, R.id.toolbar_back)
        assertTrue(about.isFinishing)
    }

    @Test
    fun consentPageLoadsUrlAndNoStopsAnalyticsEvents() {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("web_url", "https://minidev.com/vpn/privacy")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The WebView shadow's lastLoadedUrl is the URL last passed to loadUrl, so this proves the
        // "web_url" extra reached the page.
        assertEquals("https://minidev.com/vpn/privacy", shadowOf(page.requireViewById<WebView>(R.id.webView)).lastLoadedUrl)
        click(page, R.id.no)
        assertTrue(page.isFinishing)
        // "No" turns the GDPR gate off, and the next two lines show that AnalyticsReporter then
        // drops events before they reach FirebaseAnalytics.
        assertFalse(AdPrefs.canSendGdprEvent(app))
        AnalyticsReporter.trackEvent("after_no")
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.none { it.first == "after_no" })

        // The consent choice is stored, so a second page with the same intent is needed to show
        // that "Yes" turns event logging back on.
        val again = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        click(again, R.id.yes)
        assertTrue(AdPrefs.canSendGdprEvent(app))
        AnalyticsReporter.trackEvent("after_yes")
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.any { it.first == "after_yes" })
    }

    @Test
    fun consentPageWithoutUrlLoadsNothingAndCloses() {
        val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        // With no "web_url" extra, loadUrl is never called and lastLoadedUrl stays null.
        assertNull(shadowOf(page.requireViewById<WebView>(R.id.webView)).lastLoadedUrl)
        click(page, R.id.close)
        assertTrue(page.isFinishing)
    }

    @Test
    fun locationShowsRealIpPlaceWithMapMarkerAndCachedP6AdAndLeavesThroughTheP3Ad() {
        // The stored reply has the register shape: code 0, with the place and client IP under
        // "data". The screen rounds to two decimals, so 51.5072 shows as "51.51" and -0.1276 as
        // "-0.13", while the map text below keeps every digit.
        VpnService.setRealIpModel(app, """{"code":0,"data":{"country_code":"GB","latitude":51.5072,"longitude":-0.1276,"client_ip":"127.0.0.1"}}""")
        AdMobUtils.INSTANCE!!.cacheNativeAd("P6") // as the main screen does before opening it
        idle()
        val location = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        // The cached P6 native is bound asynchronously, so the test polls until its view is
        // visible before reading the texts.
        until { location.requireViewById<View>(R.id.ad_native_view).visibility == View.VISIBLE }
        assertEquals(listOf("GB", "51.51", "-0.13", "127.0.0.1"),
            listOf(R.id.country, R.id.lat_text, R.id.lon_txt, R.id.ip).map { location.requireViewById<TextView>(it).text.toString() })
        // The map view's first child is a TextView whose text names the centre, zoom and marker
        // count, which lets the marker be checked as a string.
        val map = location.requireViewById<ViewGroup>(R.id.mapview).getChildAt(0) as TextView
        assertEquals("Map 51.5072, -0.1276 zoom 10.0, 1 marker(s)", map.text.toString())
        click(location, R.id.toolbar_back)
        idle()
        assertTrue(location.isFinishing)
        assertEquals(2, AdPrefs.localAdShow!!.showAdCount) // the P6 native's impression, then P3
    }

    @Test
    fun failedConnectionGoesHomeOrToTheServerList() {
        // A one-server list travels as the Serializable "VpnIpModels" extra; the assertion below
        // checks that ServerListActivity receives it unchanged.
        val servers = arrayListOf(VpnIpModel().apply { city = "Tokyo" })
        val intent = Intent(app, FailedConnectActivity::class.java).putExtra("VpnIpModels", servers)
        val failed = Robolectric.buildActivity(FailedConnectActivity::class.java, intent).setup().get()
        click(failed, R.id.change_server)
        nextStarted()!!.let {
            assertEquals(ServerListActivity::class.java.name, it.component!!.className)
            @Suppress("UNCHECKED_CAST")
            assertEquals("Tokyo", (it.getSerializableExtra("VpnIpModels") as ArrayList<VpnIpModel>).single().city)
        }
        assertTrue(failed.isFinishing)
        val other = Robolectric.buildActivity(FailedConnectActivity::class.java, intent).setup().get()
        click(other, R.id.back_to_home)
        // "Back to home" only finishes the screen, so no started intent is checked here.
        assertTrue(other.isFinishing)
    }

    @Test
    fun adScreenShowsCachedNativeOrLoadsP1OrClosesAfterSixSeconds() {
        ShadowChoreographer.setPaused(true) // animations take their time; frames come as the clock moves
        // Advances the paused main-looper clock by ms, running the tasks and animation frames that
        // fall due in that time.
        fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun launch(isNative: Boolean): AdActivity {
            toAdActivity(host, isNative, 7)
            // The ad screen is started for a result, so its intent is read from
            // nextStartedActivityForResult rather than from nextStarted().
            val intent = shadowOf(host).nextStartedActivityForResult.intent
            return Robolectric.buildActivity(AdActivity::class.java, intent).setup().get().also { run(100) }
        }
        fun adShown(ad: AdActivity) = ad.requireViewById<View>(R.id.ad_view).visibility == View.VISIBLE
        // The loop has an empty body; it calls fetchCache("CN") until that gives null, so that the
        // first launch(true) finds nothing cached.
        while (AdMobUtils.cacheNativeAds!!.fetchCache("CN") != null) Unit // left by earlier tests
        assertTrue(launch(true).isFinishing) // nothing cached
        AdMobUtils.INSTANCE!!.cacheNativeAd("P10")
        run(100)
        assertTrue(adShown(launch(true)))
        // The non-native screen loads its own ad and stays open once that ad shows, even 7 s
        // later.
        val loaded = launch(false)
        assertTrue(adShown(loaded))
        run(7000)
        assertFalse(loaded.isFinishing)
        // A stored model of 100 shows, timed now, puts today over the cap, so no ad is shown and
        // the screen closes on its timer: it is still open at 5000 ms and finishing at 6000 ms.
        AdPrefs.saveLocalAdShow(LocalAdShowModel(100, System.currentTimeMillis())) // over the daily cap
        val none = launch(false)
        run(5000)
        assertFalse(none.isFinishing)
        run(1000)
        assertTrue(none.isFinishing)
    }

    @Test
    fun openAdShowsWhenTheAppReturnsButNotOverTheSplash() {
        idle() // the open ad cached at app start arrives
        // Counts shown ads, or gives 0 while no show has been recorded.
        fun shows() = AdPrefs.localAdShow?.showAdCount ?: 0
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup()
        assertEquals(0, shows())
        // Backgrounding and returning to the same activity shows the open ad once, raising the
        // count from 0 to 1.
        about.pause().stop()
        about.restart().resume()
        idle()
        assertEquals(1, shows())
        about.pause().stop()
        // When the return lands on the splash, the open ad stays cached and unshown, so the count
        // stays at 1.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        assertTrue(AdMobUtils.cacheOpenAds!!.validCache())
        assertEquals(1, shows())
    }
}
