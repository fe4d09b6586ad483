/*
 * Installs a recording EventCallback as AnalyticsReporter's sink before each test and puts
 * AppEventSink back afterwards, then checks how trackEvent turns its flat key and value list into
 * a Bundle and a map. Only event names used by these tests are recorded, so app events arriving in
 * between cannot disturb sent.last().
 */
package com.lanterel.vpn.rules

import android.os.Bundle
import analytics.AnalyticsReporter
import analytics.AppEventSink
import analytics.EventCallback
import com.lanterel.vpn.core.LocalVpnService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** AnalyticsReporter.trackEvent's pairs, adUnit suffix and drops (the Firebase hand-on is AppStartTest's). */
@RunWith(RobolectricTestRunner::class)
class AnalyticsRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each entry holds the event name, the bundle copied into a plain string map, and the map as
     * passed.
     */
    private val sent = mutableListOf<Triple<String?, Map<String, String?>?, Map<String, String>?>>()

    @Before
    fun sink() = AnalyticsReporter.init(object : EventCallback {
        override fun onEvent(eventName: String?, bundle: Bundle?, hashMap: HashMap<String, String>?) {
            // The app's own start-up events (the background server fetch) may come in at any time.
            if (eventName !in setOf("ad", "bare", "dropped")) return
            // The copy lets bundles be compared with assertEquals.
            sent += Triple(eventName, bundle?.let { b -> b.keySet().associateWith { b.getString(it) } }, hashMap)
        }
    }, app)

    @After
    fun appSink() = AnalyticsReporter.init(AppEventSink(app), app)

    @Test
    fun pairsGoIntoBundleAndMapWithAdUnitSuffixedByTheServiceState() {
        AnalyticsReporter.trackEvent("ad", "adUnit", "P1", "connect_country", "US")
        // Bundle and map get the same pairs, and with no service running the adUnit value gets
        // "-D".
        val both = mapOf("adUnit" to "P1-D", "connect_country" to "US")
        assertEquals(Triple("ad", both, both), sent.last())
        // While a created LocalVpnService exists the suffix is "-C"; destroying it afterwards
        // leaves the next test without one.
        val service = Robolectric.buildService(LocalVpnService::class.java).create()
        AnalyticsReporter.trackEvent("ad", "adUnit", "P1")
        service.destroy()
        assertEquals(mapOf("adUnit" to "P1-C"), sent.last().third)
        AnalyticsReporter.trackEvent("bare")
        // With no pairs both bundle and map are null, not empty.
        assertEquals(Triple("bare", null, null), sent.last())
    }

    @Test
    fun oddPairsThrowAndNothingIsSentWithoutASink() {
        // An odd count throws; since sent stays empty, nothing from that call reached the sink.
        assertThrows(IllegalArgumentException::class.java) { AnalyticsReporter.trackEvent("ad", "adUnit", "P1", "k") }
        // With a null sink the event is dropped without error.
        AnalyticsReporter.init(null, app)
        AnalyticsReporter.trackEvent("dropped")
        assertTrue(sent.isEmpty())
    }
}
