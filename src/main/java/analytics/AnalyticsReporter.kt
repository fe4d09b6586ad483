/*
 * Reports named analytics events to one registered EventCallback. init stores the sink and a
 * Context. trackEvent turns alternating key/value strings into both a Bundle and a HashMap and
 * hands them to dispatch. dispatch delivers only when a sink is set and AdPrefs.canSendGdprEvent
 * allows it for the stored context, so events sent before init are dropped.
 */
package analytics

import android.content.Context
import android.os.Bundle
import app.core.AdPrefs
import com.lanterel.vpn.core.LocalVpnService

object AnalyticsReporter {
    private var sink: EventCallback?=null
    private var appContext: Context? = null

    /**
     * @param eventName 事件名称
     * @param keyAndValues 参数键值对
     */
    @JvmStatic
    fun trackEvent(eventName: String, vararg keyAndValues: String){
        //单纯发送事件
        if (keyAndValues.isEmpty()) {
            // With no pairs, the sink receives a null Bundle and a null map rather than empty
            // ones.
            dispatch(eventName, null, null)
            return
        }
        // An odd count would leave the last key with no value at keyAndValues[i+1], so it is
        // rejected before any parsing.
        if (keyAndValues.size % 2 != 0) throw IllegalArgumentException("keyAndValues must appear in pairs")

        //附带参数的事件
        val paramMap=HashMap<String,String>()
        BundleBuilder().let {
            var i = 0
            while (i < keyAndValues.size) {
                val key = keyAndValues[i]
                var value = keyAndValues[i+1]
                // ad unit values get a suffix for the VPN state: C when the service is set, D otherwise
                if (key == "adUnit"){
                    value = "$value-${if (LocalVpnService.instance == null) "D" else "C"}"
                }
                 it.putString(key, value)

                 // A repeated key overwrites its earlier value in both the Bundle and the map. For
                 // example, ("adUnit","u1") with LocalVpnService.instance set stores "u1-C".
                 paramMap[key]=value
                i+=2
            }
            dispatch(eventName, it.getBundle(),paramMap)
        }

    }

    private fun dispatch(eventName: String, bundle: Bundle?,hashMap: HashMap<String,String>?) {
        // Both fields are read into locals once, so the null check and the call see the same
        // values.
        val eventSink=sink
        val context=appContext
        if (eventSink !=null && AdPrefs.canSendGdprEvent(context)) {
            eventSink.onEvent(eventName, bundle,hashMap)
        }
    }

    fun init(eventSink: EventCallback?,context: Context?) {
        sink = eventSink
        appContext =context
    }
}
