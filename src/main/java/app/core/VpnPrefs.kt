/*
 * Wraps one SharedPreferences file, vpn.prefs, behind a process-wide instance that getOrCreate
 * makes on first call, with plain string reads and writes.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

class VpnPrefs protected constructor(context: Context) {

    private val prefsName = "vpn.prefs"
    var prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        private set

    fun getString(key: String, defaultValue: String) = prefs.getString(key, defaultValue)

    companion object {
        private var instance: VpnPrefs? = null

        // The context of the first call is the one kept; later calls ignore their argument.
        fun getOrCreate(context: Context): VpnPrefs {
            if (instance == null) {
                instance = VpnPrefs(context)
            }
            return instance!!
        }
    }

    fun putString(key: String?, value: String?) {
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }
}
