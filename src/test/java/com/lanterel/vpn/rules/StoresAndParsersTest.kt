/*
 * Checks persistent stores and parsers on the Robolectric application: AdPrefs' ad config and
 * update link, VpnService's saved last server, list and real-IP record, and VpnIpModel's
 * server-list parse. clearStore runs both before and after each test, so the VpnPrefs store starts
 * empty whatever ran earlier in the process. Each parser gets literal JSON bodies written in the
 * test.
 */
package com.lanterel.vpn.rules

import app.core.AdPrefs
import app.core.VpnPrefs
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.service.VpnService
import com.lanterel.vpn.ui.stubServers
import com.minidev.vpn.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Stores and parsers: AdPrefs, the VpnService store, VpnIpModel. */
@RunWith(RobolectricTestRunner::class)
class StoresAndParsersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** VpnPrefs keeps the first context for the process: empty its store for this test and the next. */
    @Before
    @After
    fun clearStore() {
        // commit writes synchronously, so the store is already empty when the test body starts.
        VpnPrefs.getOrCreate(app).prefs.edit().clear().commit()
    }

    @Test
    fun adConfigIsSeededOnlyWhenMissingAndTheVersionedFileIsLeftOnUpdateUnlikeVpnPrefs() {
        // A config saved before init is kept, so adShowLimit stays 3. Once it is set to null, init
        // seeds the default, whose limit is 20.
        AdPrefs.saveAdConfig("""{"adShowLimit":3}""")
        AdPrefs.init(app)
        assertEquals(3, AdPrefs.adConfig!!.adShowLimit)
        AdPrefs.saveAdConfig(null)
        AdPrefs.init(app)
        assertEquals(20, AdPrefs.adConfig!!.adShowLimit)

        // The update link, GDPR flag and real IP are all written under the app version in use when
        // the test starts.
        AdPrefs.setUpdateLink("https://example.com/new")
        AdPrefs.setGdprCanSendEvent(app, false)
        VpnService.setRealIpModel(app, """{"code":0,"data":{"client_ip":"203.0.113.7","latitude":1,"longitude":2}}""")
        assertEquals("https://example.com/new", AdPrefs.getUpdateLink(app))
        // Raising versionName to 2.0 acts as an app update. The update link falls back to the
        // string resource and the GDPR flag reads true again. The real IP, kept in VpnService's
        // store, survives.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.0"
        assertEquals(app.getString(R.string.app_udpate_link), AdPrefs.getUpdateLink(app))
        assertTrue(AdPrefs.canSendGdprEvent(app))
        assertEquals("203.0.113.7", VpnService.getRealIpModel(app)!!.ip)
    }

    @Test
    fun vpnServiceRoundTripsLastServerAndListAndReadsARefusedRealIpAsEmpty() {
        val servers = stubServers()
        // An empty store gives no last server.
        assertNull(VpnService.getLastVpnIpModel(app))
        VpnService.setLastVpnIpModel(app, servers[3])
        // Servers are compared through toString, on both the single record and the list.
        assertEquals(servers[3].toString(), VpnService.getLastVpnIpModel(app).toString())
        VpnService.setLastVpnIpList(app, servers)
        assertEquals(servers.map { it.toString() }, VpnService.getLastVpnIpList(app).map { it.toString() })
        assertNull(VpnService.getRealIpModel(app))
        // Code 1 is a refusal. It is still stored, but reads back empty: ip and country are null
        // and lat is 0.0.
        VpnService.setRealIpModel(app, """{"code":1,"data":{"client_ip":"203.0.113.7"}}""")
        VpnService.getRealIpModel(app)!!.let { assertEquals(listOf(null, null, 0.0), listOf(it.ip, it.countryName, it.lat)) }
        // Code 0 keeps client_ip. Missing coordinates read as 0.0.
        VpnService.setRealIpModel(app, """{"code":0,"data":{"client_ip":"203.0.113.7"}}""")
        VpnService.getRealIpModel(app)!!.let { assertEquals(listOf("203.0.113.7", 0.0, 0.0), listOf(it.ip, it.lat, it.lon)) }
    }

    @Test
    fun serverListTakesFastestFirstThenTheFixedCountryOrderAndSkipsMissingParts() {
        // Reduces each parse to its ips. A null parse stays null.
        fun ips(body: String) = VpnIpModel.parseVpnCountryModels(app, body)?.map { it.ip }
        val countries = """"country_servers":{"JP":[{"ip":"j"}],"ZZ":[{"ip":"z"}],"US":[{"ip":"u1"},{"ip":"u2"}],"DE":[{"ip":"d"}]}"""
        // The fastest server comes first, then countries in a fixed order (US, DE, JP) whatever
        // their order in the JSON. A code outside that order, like ZZ, is skipped.
        assertEquals(listOf("f", "u1", "u2", "d", "j"), ips("""{"code":0,"data":{"fastest_server":{"ip":"f"},$countries}}"""))
        assertEquals(listOf("u1", "u2", "d", "j"), ips("""{"code":0,"data":{$countries}}"""))
        // With no country map, only the fastest server is returned.
        assertEquals(listOf("f"), ips("""{"code":0,"data":{"fastest_server":{"ip":"f"}}}"""))
        // A non-zero code, or an empty body, gives null rather than an empty list.
        assertNull(ips("""{"code":2,"data":{$countries}}"""))
        assertNull(ips(""))
    }
}
