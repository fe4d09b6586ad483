// Stand-in for Firebase Analytics: no upload; each event and user property is written to the log,
// and the last events are kept (loggedEvents) for inspection.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    private val events = ArrayDeque<Pair<String, Bundle?>>()

    /** The last [KEPT] events, oldest first, each with a copy of its parameters. */
    val loggedEvents: List<Pair<String, Bundle?>> get() = synchronized(events) { events.toList() }

    fun logEvent(name: String, params: Bundle?) {
        val copy = params?.let { Bundle(it) }
        Log.i(TAG, "event $name $copy")
        synchronized(events) {
            events.addLast(name to copy)
            if (events.size > KEPT) events.removeFirst()
        }
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "user property $name=$value")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private const val KEPT = 100
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance

        internal fun shared() = instance
    }
}
