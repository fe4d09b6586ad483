/*
 * Gives every prefs object a SharedPreferences file named after the installed version name, so
 * each app version has its own separate store.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

open class BasePrefs {

    companion object {

        @JvmStatic
        protected fun getPrefs(context: Context): SharedPreferences {

            return context.getSharedPreferences(
                "vpn_pref_" + getVersionName(context),
                Context.MODE_PRIVATE
            )
        }

        /**
         * Any failure, such as a null versionName hitting !!, gives 0.0, e.g. file vpn_pref_0.0.
         */
        fun getVersionName(context: Context): String = try {
            context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).versionName!!

        } catch (e: Exception) {
            "0.0"
        }
    }
}
