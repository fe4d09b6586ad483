/*
 * Covers ServerListActivity opened from MainActivity and from a plain activity. Tapping a row or
 * "auto" changes the server, the main screen follows, and it reconnects once VPN consent is
 * granted. Pull-to-refresh loads the list from a started BackendStandIn, saves it and shows a
 * banner. Activities are tracked in opened and destroyed in reset, which also clears the tunnel's
 * static server and the shared ad instance.
 */
package com.lanterel.vpn.ui

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendStandIn
import com.google.ad.AdMobUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanterel.vpn.core.LocalVpnService
import com.lanterel.vpn.service.VpnService
import com.minidev.vpn.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import standin.ShadowsocksStandIn

/** The server list, its channel change that the main screen follows, and refresh. */
@RunWith(RobolectricTestRunner::class)
class ServerListScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun reset() {
        opened.forEach { it.pause().stop().destroy() }
        LocalVpnService.currentVpnIp = null
        AdMobUtils.INSTANCE = null
    }

    /**
     * A null intent means a plain launch.
     */
    private fun <T : Activity> open(type: Class<T>, intent: android.content.Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

    /** The list as the main screen's server button opens it. */
    private fun listFrom(main: MainActivity): ServerListActivity {
        // The server button starts the list, and the list is built from that exact intent.
        click(main, R.id.server_change_layout)
        return open(ServerListActivity::class.java, nextStarted())
    }

    private fun rows(list: Activity) = list.requireViewById<RecyclerView>(R.id.recycler_list_server)

    /** The main screen tests the new server and, once the user grants VPN consent, starts the tunnel to it. */
    private fun reconnectedTo(main: MainActivity): String? {
        // Robolectric lists plain starts (request code -1) here too: wait for the consent request.
        until { (shadowOf(main).peekNextStartedActivityForResult()?.requestCode ?: -1) >= 0 }
        // Grants consent, then reads the city of the server the tunnel was started with.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        return LocalVpnService.currentVpnIp?.city
    }

    @Test
    fun tapOrAutoPostsTheChannelChangeAndTheMainScreenReconnects() {
        val servers = ShadowsocksStandIn(anyPort = true).start()
        try {
            VpnService.setLastVpnIpList(app, stubServers().onEach { it.port = servers.ports.getValue(it.port) })
            val main = open(MainActivity::class.java)
            val list = listFrom(main)
            // All 5 stubs are listed, and row 3 is Frankfurt.
            assertEquals(5, rows(list).adapter!!.itemCount)
            val row = rows(list).findViewHolderForAdapterPosition(3)!!.itemView
            assertEquals("Germany Frankfurt", row.requireViewById<TextView>(R.id.id_item_des).text.toString())
            // The tap updates the main screen at once: label and flag.
            row.performClick()
            assertEquals("Frankfurt", main.requireViewById<TextView>(R.id.id_main_vpn_des).text.toString())
            val flag = main.requireViewById<ImageView>(R.id.id_main_vpn_geo).drawable
            assertEquals(R.drawable.flag_de, shadowOf(flag).createdFromResId)
            idle() // the P9 interstitial closes, then the list
            assertTrue(list.isFinishing)
            // The interstitial shown on the pick is logged as inte_ad_show with unit P9-D.
            assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.any { it.first == "inte_ad_show" && it.second!!.getString("adUnit") == "P9-D" })
            assertEquals("Frankfurt", reconnectedTo(main))

            // A fresh list is opened from the main screen, and auto is pressed on it.
            click(listFrom(main), R.id.tv_auto)
            assertEquals("Tokyo", reconnectedTo(main)) // auto: the last server of the list
        } finally {
            servers.stop()
        }
    }

    @Test
    fun pullToRefreshShowsTheBackendsListAndTheBanner() {
        // Only one server is stored, so the list starts with a single row.
        VpnService.setLastVpnIpList(app, arrayListOf(stubServers().last()))
        val backend = BackendStandIn().start()
        try {
            toServerListActivity(open(Activity::class.java), VpnService.getLastVpnIpList(app))
            val list = open(ServerListActivity::class.java, nextStarted())
            assertEquals(1, rows(list).adapter!!.itemCount)
            val swipe = list.requireViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            // Setting isRefreshing does not call the listener. The test marks the refresh as
            // running, then calls the private mListener through reflection, as a pull would.
            swipe.isRefreshing = true
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
            // The refresh counts as done once the spinner is cleared. The backend's 5 servers then
            // replace the list and are saved.
            until { !swipe.isRefreshing }
            assertEquals(5, rows(list).adapter!!.itemCount)
            assertEquals(5, VpnService.getLastVpnIpList(app).size)
            val banner = list.requireViewById<android.view.ViewGroup>(R.id.ad_banner)
            // The banner's first child is expected to be a TextView reading Test Ad.
            assertEquals("Test Ad", (banner.getChildAt(0) as TextView).text.toString())
        } finally {
            backend.stop()
        }
    }
}
