// The host's start of the app (README's start command), not a test: Robolectric stands in for the
// device. It starts the stand-in servers (backend on 127.0.0.1:18080, shadowsocks on the ports of
// stubs/data/servers.json), boots VpnApplication and the launcher activity from the manifest, taps
// where a user would, launches each activity the app asks for, and writes what each screen shows
// (its texts, printed and in target/screens/<n>-<screen>.txt, and a PNG) under target/screens.
package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendStandIn
import com.minidev.vpn.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.ProtectStandIn
import standin.VpnInterfaceStandIn
import standin.ShadowsocksStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [VpnInterfaceStandIn::class, ProtectStandIn::class])
class StartApp {
    private val out = File("target/screens").apply { mkdirs() }
    private var shown = 0

    @Test
    fun start() {
        val backend = BackendStandIn().start()
        val shadowsocks = ShadowsocksStandIn().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity: Activity = launch(launcher)
            // The user accepts the terms on a first start.
            activity.findViewById<View>(R.id.startbtn)?.takeIf { it.isShown }?.performClick()
            while (true) {
                val next = waitForNext() ?: break
                activity = launch(next)
                if (activity.javaClass.simpleName == "MainActivity") break
            }
        } finally {
            shadowsocks.stop()
            backend.stop()
        }
    }

    /** Runs the main looper (the app's timers and callbacks) until the app starts an activity. */
    private fun waitForNext(): Intent? {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    private fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        show(activity)
        return activity
    }

    private fun show(activity: Activity) {
        val name = "${++shown}-${activity.javaClass.simpleName}"
        val texts = StringBuilder("== $name\n")
        collect(activity.window.decorView, texts)
        File(out, "$name.txt").writeText(texts.toString())
        println(texts)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun collect(view: View, texts: StringBuilder) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) {
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
            texts.append("  ").append(id.ifEmpty { view.javaClass.simpleName }).append(": ").append(view.text).append('\n')
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
