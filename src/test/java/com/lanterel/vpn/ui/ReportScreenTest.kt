/*
 * Opens ReportDetailActivity the way the app does, through toReportDetailActivity from a plain
 * host activity. It checks what the report shows after a connect and after a disconnect, and what
 * its five-star rating does. Elapsed time comes from AdPrefs.connectTime, set before opening. Ads
 * are cached through AdMobUtils.INSTANCE, and the looper is flushed before they are expected.
 * reset destroys the report and drops the shared ad instance.
 */
package com.lanterel.vpn.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.AdPrefs
import com.google.ad.AdMobUtils
import com.minidev.vpn.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The report after connect / disconnect, and its rating. */
@RunWith(RobolectricTestRunner::class)
class ReportScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Kept so reset can tear it down.
     */
    private var report: ActivityController<ReportDetailActivity>? = null

    @After
    fun reset() {
        report?.pause()?.stop()?.destroy()
        AdMobUtils.INSTANCE = null
    }

    /** The report as the main screen opens it, for the Frankfurt server; the disconnect had no ad shown yet. */
    private fun open(isDis: Boolean): ReportDetailActivity {
        // The plain host only supplies a context. The intent it starts is taken with nextStarted
        // and used to build the report.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        toReportDetailActivity(host, stubServers()[3], isDis, isDis)
        return Robolectric.buildActivity(ReportDetailActivity::class.java, nextStarted()).setup().also { report = it }.get()
    }

    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /**
     * rb_normal's children are the star images in order, so star n is child n - 1.
     */
    private fun star(activity: Activity, n: Int) = activity.requireViewById<LinearLayout>(R.id.rb_normal).getChildAt(n - 1) as ImageView

    @Test
    fun connectedReportShowsServerFlagRunningTimeAndCachedP5AdAndFiveStarsOpenTheStore() {
        // Connected just now, so the running time reads 00:00:0x.
        AdPrefs.connectTime = System.currentTimeMillis()
        AdMobUtils.INSTANCE!!.cacheNativeAd("P5") // as the main screen does while connecting
        idle()
        val report = open(isDis = false)
        // Stub 3 is the Frankfurt server: Germany, shown at 127.0.0.1.
        assertEquals(listOf("Germany", "127.0.0.1"), listOf(text(report, R.id.country), text(report, R.id.ip)))
        assertEquals(R.drawable.flag_de, shadowOf(report.requireViewById<ImageView>(R.id.country_icon).drawable).createdFromResId)
        // This waits because both the timer text and the cached P5 ad appear asynchronously.
        until { text(report, R.id.tv_time).matches(Regex("00:00:0\\d")) && report.requireViewById<View>(R.id.ad_native_view).isShown }
        star(report, 5).performClick()
        // Five stars lights all of them and opens the store page instead of mail.
        assertTrue((1..5).all { shadowOf(star(report, it).drawable).createdFromResId == R.drawable.star_on })
        nextStarted()!!.let { assertEquals(Intent.ACTION_VIEW to "market://details?id=com.minidev.vpn", it.action to it.dataString) }
    }

    @Test
    fun disconnectedReportShowsElapsedTimeAndFewerStarsAskForMailOrToastWithoutMailApp() {
        // A connect 90 s ago reads 00:01:3x, which leaves room for the time the launch takes.
        AdPrefs.connectTime = System.currentTimeMillis() - 90_000
        val report = open(isDis = true)
        assertEquals("Not connected", text(report, R.id.tv_status))
        assertTrue(text(report, R.id.tv_time).matches(Regex("00:01:3\\d"))) // 90 s and the launch
        star(report, 3).performClick()
        // Three stars lights the first three and leaves the fourth off, and a rating under five
        // opens a mail intent.
        assertEquals(listOf(R.drawable.star_on, R.drawable.star_on, R.drawable.star_on, R.drawable.star_off),
            (1..4).map { shadowOf(star(report, it).drawable).createdFromResId })
        nextStarted()!!.let { assertEquals(Intent.ACTION_SENDTO to "mailto:support@minidev.com", it.action to it.dataString) }
        // Robolectric now checks that an activity resolves the intent. Nothing takes the mail
        // intent, so the next low rating shows a toast instead.
        shadowOf(app).checkActivities(true) // no app takes mail
        star(report, 2).performClick()
        assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast())
        // Leaving shows the P2 interstitial that arrived too late for the disconnect; it closes the report.
        AdMobUtils.INSTANCE!!.cacheInteAd("P2")
        idle()
        // Back first shows the cached interstitial, so the report is not finishing yet. After
        // idle, the ad has closed, the report finishes, and the shown-ad count is 1.
        click(report, R.id.toolbar_back)
        assertFalse(report.isFinishing)
        idle()
        assertTrue(report.isFinishing)
        assertEquals(1, AdPrefs.localAdShow!!.showAdCount)
    }
}
