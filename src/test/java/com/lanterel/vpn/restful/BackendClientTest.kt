/*
 * Runs the app's backend calls (device registration, the server list fetch and the ad revenue
 * function) over HTTP against a BackendStandIn on a system-chosen local port, fed from JSON files
 * under stubs/data or from temporary files. backend() starts it and repoints VpnRestful.baseUrl,
 * backendDown() points that URL at a port with nothing listening, and waitFor and register turn
 * background or callback results into values the test can assert on. The base URL is a static
 * setting and VpnPrefs outlives the test, so each test sets the URL itself and the store is
 * cleared afterwards.
 */
package com.lanterel.vpn.restful

import android.os.Looper
import app.core.VpnPrefs
import backend.BackendStandIn
import callback.RegisterCallback
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.lanterel.vpn.VpnApplication
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.otto.BusProvider
import com.lanterel.vpn.otto.UpdateServerDataEvent
import com.lanterel.vpn.service.VpnService
import com.lanterel.vpn.ui.SplashActivity
import com.squareup.otto.Subscribe
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The backend client against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendClientTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private var standIn: BackendStandIn? = null

    /**
     * Port 0 lets the system choose; baseUrl is set after start so it carries the port actually
     * bound.
     */
    private fun backend(table: File = File("stubs/data/backend.json"), servers: File = File("stubs/data/servers.json")) =
        BackendStandIn(0, table, servers).start().also {
            standIn = it
            VpnRestful.baseUrl = "http://127.0.0.1:${it.port}/"
        }

    private fun backendDown() {
        // A port taken and released at once has nothing listening, so requests there fail to
        // connect.
        VpnRestful.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
    }

    private fun file(text: String) = tmp.newFile().apply { writeText(text) }

    private fun <T> waitFor(what: () -> T?): T {
        // Up to 100 polls 50 ms apart, about 5 s; the first non-null value is returned.
        repeat(100) { what()?.let { return it }; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    /** Registers through the backend and hands back the failure reported, or null on success. */
    private fun register(): String? {
        // The queue hands the first callback answer to the test thread; poll gives null after 10 s
        // and the !! then fails the test.
        val answers = LinkedBlockingQueue<Pair<Boolean, String?>>()
        VpnRestful.registerdeviceInThread(app, object : RegisterCallback {
            override fun responseSuccess(body: String?) { answers.add(true to body) }
            override fun responseFailed(error: String?) { answers.add(false to error) }
        })
        val (ok, text) = answers.poll(10, TimeUnit.SECONDS)!!
        return if (ok) null else text
    }

    /** VpnPrefs keeps the first context for the process: what is stored here outlives the test. */
    @After
    fun stopBackendAndClearStore() {
        standIn?.stop()
        // commit writes at once, so the store is empty before the next test begins.
        VpnPrefs.getOrCreate(app).prefs.edit().clear().commit()
    }

    @Test
    fun splashRegistersDeviceAndStoresRealIp() {
        backend()
        // Cleared first so that a value left over cannot satisfy the waitFor below.
        VpnService.setRealIpModel(app, null)
        // The stored model appears some time after setup, hence waitFor.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val real = waitFor { VpnService.getRealIpModel(app) }
        assertEquals("127.0.0.1", real.ip)
        assertEquals("GB", real.countryName)
        assertEquals(51.5072, real.lat, 1e-6)
        assertEquals(-0.1276, real.lon, 1e-6)
    }

    @Test
    fun registerFailsWhenBackendIsDownOrRefusesTheAddress() {
        backendDown()
        // With nothing listening the callback reports a failure, so the text is non-null.
        assertNotNull(register())
        // A client table with no entries makes the backend answer with an error body holding
        // "code":1, which arrives as the failure text.
        backend(table = file("""{"clients":{}}"""))
        assertTrue(register()!!.contains("\"code\":1"))
    }

    @Test
    fun initServerStoresListAndPostsEvent() {
        backend()
        val events = mutableListOf<UpdateServerDataEvent>()
        val subscriber = object {
            @Subscribe
            fun on(event: UpdateServerDataEvent) { events.add(event) }
        }
        BusProvider.getInstance().register(subscriber)
        try {
            GetServerUtil.initServer(app, "test")
            // Runs queued main-looper work, so an event posted there reaches the subscriber before
            // it is unregistered.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // In finally so the bus drops the subscriber even when initServer throws.
            BusProvider.getInstance().unregister(subscriber)
        }
        val list = VpnService.getLastVpnIpList(app)
        assertEquals(listOf("US", "US", "US", "DE", "JP"), list.map { it.countryCode })
        assertEquals(setOf(18388, 18389, 18390, 18391), list.map { it.port }.toSet())
        assertEquals(1, events.size)
        // The event carries the response text exactly as in the servers file.
        assertEquals(File("stubs/data/servers.json").readText(), events[0].data)
        assertTrue(VpnApplication.state.isNewsReady())
    }

    @Test
    fun initServerKeepsStoredListWhenBackendIsDownOrAnswersError() {
        // Port 1 tells the stored entry apart from anything in the backend's list.
        val stored = VpnIpModel().apply { ip = "127.0.0.1"; port = 1; countryCode = "US" }
        VpnService.setLastVpnIpList(app, arrayListOf(stored))
        backendDown()
        GetServerUtil.initServer(app, "test")
        assertEquals(listOf(stored), VpnService.getLastVpnIpList(app))
        // A body with "code":1 and empty data, the error answer that must leave the list alone.
        backend(servers = file("""{"code":1,"data":{}}"""))
        GetServerUtil.initServer(app, "test")
        assertEquals(listOf(stored), VpnService.getLastVpnIpList(app))
    }

    @Test
    fun admobRevenueReachesBackendFunction() {
        val server = backend()
        // Points Firebase Functions at the backend's port, so the callable request reaches the
        // same server and shows up in received.
        Firebase.functions.useEmulator("127.0.0.1", server.port)
        FunctionsUtils.admobRevenue(1_500_000, "USD", 1, "unit-1", "adapter")
        // Each received entry pairs a request path with its JSON body.
        val call = waitFor { server.received.firstOrNull { it.first == "functions/admob_revenue2" } }
        val data = call.second.getJSONObject("data")
        // The revenue passed as the number 1_500_000 arrives as the decimal string "1500000".
        assertEquals("1500000", data.getString("revenue"))
        assertEquals("USD", data.getString("currency"))
        assertEquals("unit-1", data.getString("ad_unit_id"))
        assertEquals("", data.getString("ip"))
    }
}
