package app.core

import android.content.Context
import java.util.UUID

object DeviceIdProvider {
    private const val KEY = "device_id"

    /**
     * A random id made on first use and kept in VpnPrefs, whose file survives app updates.
     */
    @Synchronized
    fun getId(context: Context?): String {
        val prefs = VpnPrefs.getOrCreate(context!!)
        var id = prefs.getString(KEY, "")
        if (id.isNullOrEmpty()) {
            id = UUID.randomUUID().toString()
            // commit writes synchronously, so the new id is stored before any later call reads it.
            prefs.prefs.edit().putString(KEY, id).commit()
        }
        return id
    }
}
