/*
 * Forwards every event unchanged to a FirebaseEventSink built from the application's context.
 */
package analytics

import android.app.Application
import android.os.Bundle

class AppEventSink(context: Application) : EventCallback {
    private val analytics: FirebaseEventSink = FirebaseEventSink(context.applicationContext)
    override fun onEvent(eventName: String?, bundle: Bundle?,hashMap: HashMap<String,String>?) {
        analytics.onEvent(eventName, bundle,hashMap)
    }

}
