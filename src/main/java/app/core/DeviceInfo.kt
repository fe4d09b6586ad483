/*
 * Collects device and locale facts from Build, Locale and the package manager, and joins the main
 * ones into one report string.
 */
package app.core

import android.content.Context
import android.os.Build
import com.lanterel.vpn.service.VpnService
import java.util.Locale

object DeviceInfo {

    /**
     * Joins six fields with ||: account email, device id, the fixed word android, OS release,
     * model and app version, e.g. x||y||android||14||M||2.1.0.
     */
    @JvmStatic
    fun buildDeviceInfo(context: Context) =
        //account
        VpnService.freeAccount.email +
                "||" +
                //device id
                getDeviceId(context) +
                "||" +
                //platform
                "android" +
                "||" +
                //os version
                getReleaseVersion() +
                "||" +
                //model
                getModel() +
                "||" +
                //app version
                getVersionName(context)

    @JvmStatic
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(
            context.packageName,
            0
        ).versionName!!
    } catch (e: Exception) {
        "1.0.0"
    }

    @JvmStatic
    fun getModel(): String {
        return Build.MODEL
    }

    @JvmStatic
    fun getCountry2(): String {
        return Locale.getDefault().country
    }

    @JvmStatic
    fun getLocale(): String {
        return Locale.getDefault().toString()
    }

    @JvmStatic
    fun getReleaseVersion(): String {
        return Build.VERSION.RELEASE
    }

    @JvmStatic
    fun getDeviceId(context: Context?): String {
        return DeviceIdProvider.getId(context)
    }

    /**
     * Checks only the language code of the default locale, so only Arabic and Persian count as
     * right-to-left.
     */
    val isRtlLanguage: Boolean
        get() {
            val language = Locale.getDefault().language

            return (language == "ar" || language == "fa")
        }
}
