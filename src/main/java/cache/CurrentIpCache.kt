package cache

import com.lanterel.vpn.model.CurrentIpModel

/**
 * The IP and place of the connected server, for the location screen. get gives null while not
 * connected, so readers fall back to the device's real IP.
 */
object CurrentIpCache {
    @Volatile
    private var currentIp: CurrentIpModel? = null
    @Volatile
    private var connected = false

    /**
     * The IP survives a disconnect and shows again once setConnected(true) is called; the two
     * fields are set independently.
     */
    fun get(): CurrentIpModel? = if (connected) currentIp else null

    fun setCurrentIp(model: CurrentIpModel?) {
        currentIp = model
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    /**
     * The report screen's name for setConnected.
     */
    fun setActive(active: Boolean) = setConnected(active)
}
