package com.lanterel.vpn.ui

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.core.AdPrefs
import backend.BackendStandIn
import com.google.ad.AdMobUtils
import com.lanterel.vpn.VpnApplication
import com.lanterel.vpn.WebViewActivity
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.service.VpnService
import com.lanterel.vpn.update.MandatoryUpdateDialog
import com.lanterel.vpn.update.SuggestUpgradeDialog
import com.minidev.vpn.R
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

/** The launcher splash (consent, progress, P0 ad, register) and the update dialogs. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        // Debug mode is static state too, so it is turned off after each test; otherwise the
        // region check in the first test could start already allowed.
        AdMobUtils.INSTANCE = null
        VpnApplication.debugMode(false)
    }

    /**
     * Reads a view's visibility on the splash, so that button and progress states compare as View
     * constants.
     */
    private fun visibility(splash: SplashActivity, id: Int) = splash.requireViewById<View>(id).visibility

    @Test
    fun firstStartSeedsBundledListShowsTermsThenStartGoesThroughP0AdToMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No stored list (and no backend): the bundled data.json seeds it.
        assertEquals(listOf("New York", "New York", "Chicago", "Frankfurt", "Tokyo"),
            VpnService.getLastVpnIpList(app).map { it.city })
        assertEquals(View.VISIBLE, visibility(splash, R.id.startbtn))
        val terms = splash.requireViewById<TextView>(R.id.startpage_pricary)
        // The terms text carries its links as ClickableSpans in text order: [0] opens the privacy
        // page in WebViewActivity, [1] sends the terms URL out as an ACTION_VIEW intent.
        val links = (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links[0].onClick(terms)
        assertEquals(splash.getString(R.string.privacy_url), nextStarted()!!.getStringExtra("web_url"))
        links[1].onClick(terms)
        assertEquals(splash.getString(R.string.terms_url), nextStarted()!!.dataString)
        // Four taps on the splash image leave the region check off; the fifth tap turns it on.
        repeat(4) { click(splash, R.id.splashId) }
        assertFalse(VpnApplication.state.isAllowedRegion())
        click(splash, R.id.splashId)
        assertTrue(VpnApplication.state.isAllowedRegion()) // debug mode

        click(splash, R.id.startbtn)
        assertEquals(View.GONE, visibility(splash, R.id.startbtn))
        assertEquals(View.VISIBLE, visibility(splash, R.id.progress))
        assertFalse(AdPrefs.isShowStart(app)) // later starts skip the button
        idle() // the P0 interstitial loads, shows and is dismissed
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertNull(nextStarted()) // once
        assertTrue(splash.isFinishing)
        // One show is counted, for the P0 interstitial seen before the main screen.
        assertEquals(1, AdPrefs.localAdShow!!.showAdCount)
    }

    @Test
    fun laterStartSkipsTheButtonKeepsStoredListAndRegistersTheDevice() {
        val backend = BackendStandIn().start()
        try {
            // Marks the start page as already accepted, as on any start after the first.
            AdPrefs.setShowStart(app, false)
            VpnService.setLastVpnIpList(app, arrayListOf(VpnIpModel().apply { city = "Tokyo" }))
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertEquals(View.GONE, visibility(splash, R.id.startbtn))
            assertEquals(View.VISIBLE, visibility(splash, R.id.progress))
            until { VpnService.getRealIpModel(app) != null }
            // The backend answers with the caller's own address, which is loopback here.
            assertEquals("127.0.0.1", VpnService.getRealIpModel(app)!!.ip)
            // A stored list is kept as it is; the bundled data.json only seeds an empty store.
            assertEquals(listOf("Tokyo"), VpnService.getLastVpnIpList(app).map { it.city })
            assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun updateSwitchOpensMandatoryOrSuggestDialogWhoseButtonOpensTheUpdateLink() {
        val link = app.getString(R.string.app_udpate_link)
        // Switch "2" makes Start open the mandatory dialog, whose back press does not close it;
        // "1" below opens the suggestion instead.
        AdPrefs.setUpdateSwitch("2")
        click(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), R.id.startbtn)
        // The dialog is built from the intent the splash started, so it gets the same extras the
        // app sent.
        val mandatory = Robolectric.buildActivity(MandatoryUpdateDialog::class.java, nextStarted()).setup().get()
        click(mandatory, R.id.update_button)
        nextStarted()!!.let { assertEquals(Intent.ACTION_VIEW to link, it.action to it.dataString) }
        @Suppress("DEPRECATION") mandatory.onBackPressed()
        assertFalse(mandatory.isFinishing)

        AdPrefs.setUpdateSwitch("1") // the start page was accepted above: this start goes straight on
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val suggest = Robolectric.buildActivity(SuggestUpgradeDialog::class.java, nextStarted()).setup().get()
        // With switch "1" the splash starts the suggestion and MainActivity in that order, then
        // finishes.
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing) // "Later" closes the suggestion onto the main screen
        click(suggest, R.id.update_button)
        assertEquals(link, nextStarted()!!.dataString)
        click(suggest, R.id.later_button)
        assertTrue(suggest.isFinishing)
    }
}
