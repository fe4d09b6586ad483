// Stand-in for the attribution SDK (attribution.*): no upload. init keeps the configuration; each
// tracked ad-revenue event is logged and the last ones are kept (trackedEvents) for inspection.
// As with the vendor SDK, events tracked before init are dropped.
package attribution

import android.content.Context
import android.util.Log

class AttributionConfig(val apiKey: String, val secret: String)

/** [revenue] is in units of [currency] (not micros). */
class AdRevenueEvent(val adPlatform: String, val currency: String, val revenue: Double) {
    var adUnitId: String? = null
    var networkAdapter: String? = null

    override fun toString() = "$adPlatform $revenue $currency unit=$adUnitId adapter=$networkAdapter"
}

object AttributionTracker {
    private const val TAG = "AttributionTracker"
    private const val KEPT = 100
    private val events = ArrayDeque<AdRevenueEvent>()

    var config: AttributionConfig? = null
        private set

    /** The last [KEPT] events tracked after init, oldest first. */
    val trackedEvents: List<AdRevenueEvent> get() = synchronized(events) { events.toList() }

    fun init(context: Context, config: AttributionConfig) {
        this.config = config
        Log.i(TAG, "initialized")
    }

    fun track(event: AdRevenueEvent) {
        if (config == null) {
            Log.w(TAG, "not initialized, dropped: $event")
            return
        }
        Log.i(TAG, "ad revenue: $event")
        synchronized(events) {
            events.addLast(event)
            if (events.size > KEPT) events.removeFirst()
        }
    }
}
