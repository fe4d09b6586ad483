package app.core

import android.app.Application
import android.content.Context
import com.google.ad.model.AdConfigModel
import com.google.ad.model.LocalAdClickModel
import com.google.ad.model.LocalAdShowModel
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import com.google.gson.Gson
import com.minidev.vpn.R

object AdPrefs : BasePrefs() {
    private val gson = Gson()
    /**
     * Must be set by init before any member that uses it without a context argument; reading it
     * earlier throws.
     */
    lateinit var context: Application
    private val adConfigKey = "ad_config"
    private val nativeAdClickCountKey = "today_native_ad_click_count"
    private val adShowCountKey = "today_ad_show_count"

    /**
     * Null while nothing is stored, since Gson returns null for null input.
     */
    val adConfig: AdConfigModel?
        get() = gson.fromJson(getPrefs(context).getString(adConfigKey, null),
            AdConfigModel::class.java)

    fun saveAdConfig(adConfigStr: String?) {
        getPrefs(context).edit().putString(adConfigKey, adConfigStr).apply()
    }

    var connectTime: Long
        get() = getPrefs(context).getLong("connect_time", 0)
        set(time) {
            getPrefs(context).edit().putLong("connect_time", time).apply()
        }

    val localAdClick: LocalAdClickModel?
        get() = gson.fromJson(getPrefs(context).getString(nativeAdClickCountKey, ""),
            LocalAdClickModel::class.java)

    fun saveLocalAdClick(model: LocalAdClickModel) {
        getPrefs(context).edit().putString(nativeAdClickCountKey, gson.toJson(model))
            .apply()
    }


    val localAdShow: LocalAdShowModel?
        get() = gson.fromJson(getPrefs(context).getString(adShowCountKey, ""),
            LocalAdShowModel::class.java)

    fun saveLocalAdShow(model: LocalAdShowModel) {
        getPrefs(context).edit().putString(adShowCountKey, gson.toJson(model))
            .apply()
    }

    /**
     * Seeds the stored ad config from the bundled defaults only when none is saved, so a stored
     * value is never overwritten here.
     */
    fun init(context: Application) {
        this.context = context

        // fall back to the bundled remote config defaults
        if (adConfig == null) {
            saveAdConfig(
                DefaultsXmlParser.getDefaultsFromXml(context, R.xml.remote_config_defaults)["ad_config"]
            )
        }
    }

    @JvmStatic
    fun getGoogleAdId(context: Context?): String {
        // Throws if context is null; returns "" when no id is stored.
        return getPrefs(context!!).getString("google_ad_id", "")!!
    }

    fun setGoogleAdId(context: Context?, value: String?) {
        getPrefs(context!!).edit().putString("google_ad_id", value).apply()
    }

    fun getUpdateLink(context: Context): String? {
        // The stored key is spelled "udpate_link"; the setter uses the same spelling, so both must
        // change together.
        return getPrefs(context).getString(
            "udpate_link",
            context.resources.getString(R.string.app_udpate_link)
        )
    }

    fun setUpdateLink(link: String?) {
        getPrefs(context).edit().putString("udpate_link", link).apply()
    }

    fun getUpdateSwitch(context: Context): String? {
        return getPrefs(context).getString(
            "update_switch",
            context.resources.getString(R.string.app_update_switch)
        )
    }

    fun setUpdateSwitch(value: String?) {
        getPrefs(context).edit().putString("update_switch", value).apply()
    }

    fun isActiveFirst(context: Context?): Boolean {
        return getPrefs(context!!).getBoolean("active_first", true)
    }

    fun markFirstActiveDone(context: Context?) {
        getPrefs(context!!).edit().putBoolean("active_first", false).apply()
    }

    fun isStartPageSwitchOn(context: Context?): Boolean {
        return getPrefs(context!!).getBoolean("startpage_switch", true)
    }

    fun setStartPageSwitch(context: Context?, value: Boolean) {
        // Uses commit, so the write happens synchronously, unlike the apply used by the other
        // setters.
        getPrefs(context!!).edit().putBoolean("startpage_switch", value).commit()
    }

    fun isShowStart(context: Context?): Boolean {
        return getPrefs(context!!).getBoolean("show_start", true)
    }

    fun setShowStart(context: Context?, value: Boolean) {
        getPrefs(context!!).edit().putBoolean("show_start", value).apply()
    }

    fun canSendGdprEvent(context: Context?): Boolean {
        return getPrefs(context!!).getBoolean("gdpr_can_sendevent", true)
    }

    fun setGdprCanSendEvent(context: Context?, value: Boolean) {
        getPrefs(context!!).edit().putBoolean("gdpr_can_sendevent", value).apply()
    }
}
