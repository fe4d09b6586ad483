/*
 * Keeps the app's ad settings, counters and assorted flags in the SharedPreferences store picked
 * by BasePrefs.getPrefs, with each value behind a getter and setter pair. Structured values, such
 * as the ad config and the local and per-day counters, go through one shared Gson instance as JSON
 * strings, while flags and links are stored as plain booleans and strings. Members without a
 * context parameter read the lateinit context, so init must run before any of them. init also
 * seeds the ad config from the bundled remote config defaults when none can be read.
 */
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
     * Set by init; reading it earlier throws UninitializedPropertyAccessException, which affects
     * every member that calls getPrefs(context).
     */
    lateinit var context: Application
    private val adConfigKey = "ad_config"
    private val nativeAdClickCountKey = "today_native_ad_click_count"
    private val adShowCountKey = "today_ad_show_count"

    /**
     * Parsed afresh on every read, so each caller gets a new object and changes to it are not kept
     * until saveAdConfig stores new JSON; a missing key gives null.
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

    /**
     * The empty-string default makes Gson return null when nothing has been saved under this key
     * yet.
     */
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
     * Stores the application first, because the adConfig check and saveAdConfig below already read
     * context.
     */
    fun init(context: Application) {
        this.context = context

        // fall back to the bundled remote config defaults
        if (adConfig == null) {
            // The ad_config entry of the bundled defaults XML is saved unchanged, so it has to be
            // the same JSON shape that adConfig parses.
            saveAdConfig(
                DefaultsXmlParser.getDefaultsFromXml(context, R.xml.remote_config_defaults)["ad_config"]
            )
        }
    }

    @JvmStatic
    fun getGoogleAdId(context: Context?): String {
        return getPrefs(context!!).getString("google_ad_id", "")!!
    }

    fun setGoogleAdId(context: Context?, value: String?) {
        getPrefs(context!!).edit().putString("google_ad_id", value).apply()
    }

    /**
     * Falls back to the bundled string resource until setUpdateLink stores a value; this getter
     * reads through the passed context while the setter uses the stored one.
     */
    fun getUpdateLink(context: Context): String? {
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

    /**
     * True until markFirstActiveDone stores false, so a first run is reported only once per store.
     */
    fun isActiveFirst(context: Context?): Boolean {
        return getPrefs(context!!).getBoolean("active_first", true)
    }

    fun markFirstActiveDone(context: Context?) {
        getPrefs(context!!).edit().putBoolean("active_first", false).apply()
    }

    fun isStartPageSwitchOn(context: Context?): Boolean {
        return getPrefs(context!!).getBoolean("startpage_switch", true)
    }

    /**
     * Uses commit, so unlike the other setters the write is finished before this returns.
     */
    fun setStartPageSwitch(context: Context?, value: Boolean) {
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

    // Members of the older screens (com.lanterel.vpn.SplashActivity, com.lanterel.vpn.base.BaseActivity).
    private val countByDayType = object : com.google.gson.reflect.TypeToken<HashMap<Int, Int>>() {}.type

    fun getUpdateVersion(context: Context): String? {
        return getPrefs(context).getString(
            "update_version",
            context.resources.getString(R.string.app_udpate_version)
        )
    }

    fun setUpdateVersion(context: Context, value: String?) {
        getPrefs(context).edit().putString("update_version", value).apply()
    }

    fun getMediationType(context: Context): String? {
        return getPrefs(context).getString("mediation_type", "mediation_type_admob")
    }

    fun setMediationType(context: Context, value: String?) {
        getPrefs(context).edit().putString("mediation_type", value).apply()
    }

    fun setInterAdsSwitch(context: Context, value: String?) {
        getPrefs(context).edit().putString("inter_ads_switch", value).apply()
    }

    /** Set only from a purchase the billing client reports. */
    fun isVip(context: Context?): Boolean {
        return getPrefs(context!!).getBoolean("vip", false)
    }

    fun setVip(context: Context?, value: Boolean) {
        getPrefs(context!!).edit().putBoolean("vip", value).apply()
    }

    fun saveFirstSkuInfo(context: Context, json: String?) {
        getPrefs(context).edit().putString("first_sku_info", json).apply()
    }

    fun saveSecondSkuInfo(context: Context, json: String?) {
        getPrefs(context).edit().putString("second_sku_info", json).apply()
    }

    /** A random id made on first use and kept, handed to billing as the obfuscated account id. */
    fun getBillingAccountId(context: Context): String {
        // The first call makes a random UUID and saves it; later calls read the saved one, so the
        // same id comes back as long as this store keeps it.
        return getPrefs(context).getString("billing_account_id", null)
            ?: java.util.UUID.randomUUID().toString().also {
                getPrefs(context).edit().putString("billing_account_id", it).apply()
            }
    }

    /** The I1/N1/N2 units: the stored ad config's interstitial and native units ("" when none). */
    fun getInterstitialAdUnitId(context: Context): String = adConfig?.adUnits?.get("P_Inte") ?: ""

    /**
     * Each call parses the stored config again through adConfig, so a newer saveAdConfig takes
     * effect on the next lookup.
     */
    fun getNativeAdUnitIdN1(context: Context): String = adConfig?.adUnits?.get("P_Native") ?: ""

    fun getNativeAdUnitIdN2(context: Context): String = adConfig?.adUnits?.get("P_Native") ?: ""

    /** Counts keyed by days since install; null while nothing is stored. */
    fun getAdShowCountByDay(context: Context): HashMap<Int, Int>? {
        // countByDayType lets Gson turn the JSON object's string keys back into Int, e.g. {"3":5}
        // becomes day 3 with 5 shows.
        return gson.fromJson(getPrefs(context).getString("ad_show_count_by_day", null), countByDayType)
    }

    /**
     * Replaces the whole stored map, so an update is a read through getAdShowCountByDay, a change
     * and a write of the full map.
     */
    fun setAdShowCountByDay(context: Context, counts: HashMap<Int, Int>) {
        getPrefs(context).edit().putString("ad_show_count_by_day", gson.toJson(counts)).apply()
    }

    fun getNativeClickCountByDay(context: Context): HashMap<Int, Int>? {
        return gson.fromJson(getPrefs(context).getString("native_click_count_by_day", null), countByDayType)
    }

    fun setNativeClickCountByDay(context: Context, counts: HashMap<Int, Int>) {
        getPrefs(context).edit().putString("native_click_count_by_day", gson.toJson(counts)).apply()
    }

    fun isFirstFullScreenAd(context: Context): Boolean {
        return getPrefs(context).getBoolean("first_full_screen_ad", true)
    }

    fun setFirstFullScreenAd(context: Context, value: Boolean) {
        getPrefs(context).edit().putBoolean("first_full_screen_ad", value).apply()
    }
}
