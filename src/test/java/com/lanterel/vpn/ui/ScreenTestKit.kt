/*
 * Holds the helpers the screen tests share: running the main looper, polling until a condition
 * holds while the app's own threads work, clicking a view, taking started intents, and loading the
 * stubs' server list.
 */
package com.lanterel.vpn.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.lanterel.vpn.model.VpnIpModel
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** What the screen tests share: the looper, waiting on the app's threads, the stubs' server list. */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Polls up to 400 times, 25 ms apart, for about 10 s in all. Each round first runs the main
 * looper, so results posted by background threads can land. The test fails if the condition never
 * holds.
 */
internal fun until(done: () -> Boolean) {
    repeat(400) {
        idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out")
}

internal fun click(activity: Activity, id: Int) = activity.requireViewById<View>(id).performClick()

/**
 * Takes the next started activity intent, or null. Each call consumes one.
 */
internal fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/**
 * Reads servers.json from the stubs folder, relative to the working directory, with the app's own
 * parser. The !! fails the test at once if the parse gives null.
 */
internal fun stubServers(): ArrayList<VpnIpModel> =
    VpnIpModel.parseVpnCountryModels(RuntimeEnvironment.getApplication(), File("stubs/data/servers.json").readText())!!
