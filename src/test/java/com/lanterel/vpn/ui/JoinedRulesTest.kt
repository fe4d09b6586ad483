/*
 * Checks three rules that read global state: CountryFlags' drawable lookup, the ad click rate
 * AdsConfigImpl picks depending on whether LocalVpnService.currentVpnIp is set, and which IP
 * LocationActivity shows based on CurrentIpCache and the stored real IP. These globals outlive a
 * test, so disconnect resets each one after every test.
 */
package com.lanterel.vpn.ui

import android.os.Looper
import android.widget.TextView
import app.ads.AdsConfigImpl
import cache.CurrentIpCache
import com.google.ad.model.AdConfigModel
import com.google.ad.model.AdPositionModel
import com.lanterel.vpn.core.LocalVpnService
import com.lanterel.vpn.model.CurrentIpModel
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.service.VpnService
import com.minidev.vpn.R
import core.CountryFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared rules: flag lookup, click rule by VPN state, current-IP cache. */
@RunWith(RobolectricTestRunner::class)
class JoinedRulesTest {
    /**
     * A server with only a country code set, which is all the flag lookup reads here.
     */
    private fun server(code: String?) = VpnIpModel().apply { countryCode = code }

    @After
    fun disconnect() {
        LocalVpnService.currentVpnIp = null
        CurrentIpCache.setConnected(false)
        CurrentIpCache.setCurrentIp(null)
        VpnService.setRealIpModel(RuntimeEnvironment.getApplication(), null)
    }

    @Test
    fun flagFallsBackToDefaultForUnknownOrMissingCode() {
        // Known codes map to their own drawable. An unknown code, a null code or a null server all
        // give flag_default.
        assertEquals(R.drawable.flag_de, CountryFlags.flagFor(server("DE")))
        assertEquals(R.drawable.flag_fr, CountryFlags.flagFor(server("FR")))
        assertEquals(R.drawable.flag_default, CountryFlags.flagFor(server("XX")))
        assertEquals(R.drawable.flag_default, CountryFlags.flagFor(server(null)))
        assertEquals(R.drawable.flag_default, CountryFlags.flagFor(null))
    }

    @Test
    fun clickRuleUsesConnectedRateOnlyWhileTunnelHasAServer() {
        // The unit maps are empty, so only the position model decides the result.
        val config = AdsConfigImpl(AdConfigModel(adUnits = mutableMapOf(), connectedUnits = mutableMapOf()))
        // Rates of 1.0 and 0.0 make the outcome certain. With no tunnel server, enabledNativeClick
        // applies; with one, connectNativeClick applies.
        val onlyDisconnected = AdPositionModel(enabledNativeClick = 1.0, connectNativeClick = 0.0, pid = "p")
        val onlyConnected = AdPositionModel(enabledNativeClick = 0.0, connectNativeClick = 1.0, pid = "p")
        assertEquals(listOf(true, false), listOf(onlyDisconnected, onlyConnected).map(config::isPositionEnabled))
        LocalVpnService.currentVpnIp = server("US")
        assertEquals(listOf(false, true), listOf(onlyDisconnected, onlyConnected).map(config::isPositionEnabled))
    }

    private fun shownIp(): String {
        // setup runs the full start lifecycle and idle flushes posted work before the ip view is
        // read. destroy lets the next call build a fresh activity that reads the state again.
        val activity = Robolectric.buildActivity(LocationActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val ip = activity.get().requireViewById<TextView>(R.id.ip).text.toString()
        activity.destroy()
        return ip
    }

    @Test
    fun locationShowsServerWhileConnectedAndRealIpOnceReportClearsIt() {
        val app = RuntimeEnvironment.getApplication()
        // The real IP is GB's. The cache holds the tunnel server's IP and is marked connected, so
        // that IP is shown first.
        VpnService.setRealIpModel(app, """{"code":0,"data":{"country_code":"GB","latitude":51.5,"longitude":-0.1,"client_ip":"203.0.113.7"}}""")
        CurrentIpCache.setCurrentIp(CurrentIpModel().apply { countryName = "US"; ip = "127.0.0.1"; lat = 40.7; lon = -74.0 })
        CurrentIpCache.setConnected(true)
        assertEquals("127.0.0.1", shownIp())
        // The report screen after a disconnect marks the cache inactive: the real IP shows again.
        CurrentIpCache.setActive(false)
        assertEquals("203.0.113.7", shownIp())
    }
}
