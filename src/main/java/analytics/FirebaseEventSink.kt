/*
 * Logs each event to the default Firebase Analytics instance using only the Bundle. The map
 * argument and the context are not used, and a null event name throws.
 */
package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class FirebaseEventSink(context: Context) : EventCallback {
    private val firebaseAnalytics: FirebaseAnalytics
    init {
        firebaseAnalytics = Firebase.analytics
    }

    override fun onEvent(eventName: String?, bundle: Bundle?,hashMap: HashMap<String,String>?) {
        firebaseAnalytics.logEvent(eventName!!, bundle)
    }
}
