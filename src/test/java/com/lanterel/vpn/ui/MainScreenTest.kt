/*
 * Drives MainActivity under Robolectric: its server and status text, the drawer and buttons that
 * start other screens, native ad placement, the region block dialog, and connect and disconnect
 * through LocalVpnService to ReportDetailActivity. Each test starts with the stubs' server list
 * stored. Connecting tests start ShadowsocksStandIn on free ports and remap stub ports onto it, or
 * point them at a closed port to force failures. Started intents are taken in order with
 * nextStarted, and reset clears activities, the service, static flags and AdMobUtils.INSTANCE.
 */
package com.lanterel.vpn.ui

import android.app.Activity
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.google.ad.AdMobUtils
import com.google.android.material.navigation.NavigationView
import com.lanterel.vpn.VpnApplication
import com.lanterel.vpn.core.LocalVpnService
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.service.VpnService
import com.minidev.vpn.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.ProtectStandIn
import standin.ShadowsocksStandIn
import standin.VpnInterfaceStandIn

/** The main screen, and connect / disconnect through the tunnel to the report. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every activity a test opens, so reset can tear it down.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * Set only once a test builds the tunnel service.
     */
    private var service: ServiceController<LocalVpnService>? = null

    @Before
    fun storedList() = VpnService.setLastVpnIpList(app, stubServers())

    @After
    fun reset() {
        // Pause, stop, then destroy, in lifecycle order, so no screen stays registered into the
        // next test.
        opened.forEach { it.pause().stop().destroy() }
        service?.destroy()
        // These are statics that would otherwise carry a running tunnel and its interface into the
        // next test.
        LocalVpnService.isRunning = false
        VpnInterfaceStandIn.last?.close()
        VpnInterfaceStandIn.last = null
        VpnApplication.debugMode(false)
        // Drops the shared ad instance along with any ad this test cached through it.
        AdMobUtils.INSTANCE = null
    }

    /**
     * Each screen opened this way is recorded for reset.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()

    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /**
     * Null when no activity was started.
     */
    private fun nextClass() = nextStarted()?.component?.className

    @Test
    fun showsServerAndStatusAndOpensDrawerItemsLocationAndServerList() {
        val main = main()
        // With no server picked yet, the label reads Fastest Server.
        assertEquals("Fastest Server", text(main, R.id.id_main_vpn_des))
        assertEquals("Disconnected", text(main, R.id.main_text_connect_status))
        val drawer = main.requireViewById<NavigationView>(R.id.nav_view).menu
        // Each drawer action starts one intent, and nextStarted takes them in order, so each
        // assert reads the intent of the action just before it.
        drawer.performIdentifierAction(R.id.drawer_menu_about, 0)
        assertEquals(AboutUsActivity::class.java.name, nextClass())
        drawer.performIdentifierAction(R.id.drawer_menu_rateUs, 0)
        nextStarted()!!.let { assertEquals(Intent.ACTION_SENDTO to "mailto:support@minidev.com", it.action to it.dataString) }
        drawer.performIdentifierAction(R.id.drawer_menu_share, 0)
        assertTrue(nextStarted()!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.minidev.vpn"))
        click(main, R.id.drawer_right_iv)
        assertEquals(LocationActivity::class.java.name, nextClass())
        click(main, R.id.server_change_layout)
        @Suppress("UNCHECKED_CAST")
        assertEquals(5, (nextStarted()!!.getSerializableExtra("VpnIpModels") as ArrayList<VpnIpModel>).size)
    }

    @Test
    fun loadedNativeAdStaysBelowTheConnectButtonAndStatus() {
        // The ad is cached and loaded before the screen is created, so the screen finds it ready.
        AdMobUtils.INSTANCE!!.cacheNativeAd("P10")
        idle()
        val main = main()
        val ad = main.requireViewById<View>(R.id.ad_native_view)
        assertTrue(ad.isShown)
        // Compares laid-out positions: the ad must start at or below the bottom of the status
        // text.
        assertTrue(ad.top >= main.requireViewById<View>(R.id.main_text_connect_status).bottom)
    }

    @Test
    fun networkInChinaGetsTheBlockedDialogUnlessTheRegionIsAllowed() {
        // The network country is set to cn. Debug mode suppresses the block, so no dialog appears
        // until it is turned off.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("cn")
        VpnApplication.debugMode(true)
        main()
        assertNull(ShadowDialog.getLatestDialog())
        VpnApplication.debugMode(false)
        main()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Due to policy, this service is not available in your location.",
            dialog.requireViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    @Config(shadows = [VpnInterfaceStandIn::class, ProtectStandIn::class])
    fun connectStartsTheTunnelShowsConnectedAndReportsThenDisconnectStopsIt() {
        // Listens on free ports. servers.ports maps each stub port to the one actually used.
        val servers = ShadowsocksStandIn(anyPort = true).start()
        try {
            VpnService.setLastVpnIpList(app, stubServers().onEach { it.port = servers.ports.getValue(it.port) })
            val main = main()
            click(main, R.id.connect_btn)
            // The status changes as soon as the button is clicked.
            assertEquals("Connecting…", text(main, R.id.main_text_connect_status))
            // The server answered: the system asks the user for VPN consent, who grants it.
            until { shadowOf(main).peekNextStartedActivityForResult() != null }
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
            val start = shadowOf(app).nextStartedService
            assertEquals(LocalVpnService::class.java.name, start.component!!.className)
            // Robolectric does not run started services on its own, so the test builds
            // LocalVpnService from the captured intent and delivers its start command.
            service = Robolectric.buildService(LocalVpnService::class.java, start).create().startCommand(0, 1)
            until { text(main, R.id.main_text_connect_status) == "Connected" }
            // The tunnel session is named after the chosen server's city.
            assertEquals("New York", VpnInterfaceStandIn.last!!.session)
            val report = nextStarted()!!
            assertEquals(ReportDetailActivity::class.java.name, report.component!!.className)
            assertEquals("New York", (report.getSerializableExtra("ipmodel") as VpnIpModel).city)
            // The report opened on connect carries isDis false.
            assertFalse(report.getBooleanExtra("isDis", true))

            // A second press disconnects and opens the report again, now with isDis true.
            click(main, R.id.connect_btn)
            idle()
            val afterDisconnect = nextStarted()!!
            assertTrue(afterDisconnect.getBooleanExtra("isDis", false))
            assertEquals("Disconnected", text(main, R.id.main_text_connect_status))
            // Opening and pausing that report is what stops the tunnel, so the test waits for the
            // service to stop itself.
            Robolectric.buildActivity(ReportDetailActivity::class.java, afterDisconnect).setup().also { opened += it }.pause()
            until { shadowOf(service!!.get()).isStoppedBySelf } // the report ends the tunnel
        } finally {
            servers.stop()
        }
    }

    @Test
    fun unreachablePickFallsBackToAServerOfTheSameCountry() {
        val servers = ShadowsocksStandIn(anyPort = true).start()
        // Binding port 0 and closing the socket yields a port nothing listens on.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        try {
            // Only New York points at the closed port, so the connect has to fall back.
            VpnService.setLastVpnIpList(app, stubServers().onEach { it.port = if (it.city == "New York") closed else servers.ports.getValue(it.port) })
            val main = main()
            click(main, R.id.connect_btn)
            until { shadowOf(main).peekNextStartedActivityForResult() != null }
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
            // Chicago is the expected fallback, in the same country as New York. The finally block
            // clears the static server.
            assertEquals("Chicago", LocalVpnService.currentVpnIp?.city)
        } finally {
            servers.stop()
            LocalVpnService.currentVpnIp = null
        }
    }

    @Test
    fun unreachableServerLeadsToTheFailedConnectionScreen() {
        // Every server points at the closed port, so no fallback can succeed.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        VpnService.setLastVpnIpList(app, stubServers().onEach { it.port = closed })
        val main = main()
        click(main, R.id.connect_btn)
        var failed: Intent? = null
        // Any other intents started while waiting are taken and skipped until the
        // failed-connection screen's intent arrives.
        until { nextStarted()?.takeIf { it.component?.className == FailedConnectActivity::class.java.name }?.also { failed = it } != null }
        @Suppress("UNCHECKED_CAST")
        assertEquals(5, (failed!!.getSerializableExtra("VpnIpModels") as ArrayList<VpnIpModel>).size)
        assertEquals("Disconnected", text(main, R.id.main_text_connect_status))
    }
}
