/*
 * Answers ad settings and gating questions from a replaceable AdConfigModel. A non-empty getTag()
 * country code switches unit ids and click probability to their connected variants. isLoadAd
 * checks daily show and click counters stored in AdPrefs, then makes a random draw through
 * getProbability. updateLocalAdShow and updateLocalAdClick raise those counters, and the limit
 * checks reset them after a full day.
 */
package app.ads

import analytics.AnalyticsReporter
import app.core.AdPrefs
import attribution.AdRevenueEvent
import attribution.AttributionTracker
import com.google.ad.AdsConfig
import com.google.ad.model.AdConfigModel
import com.google.ad.model.AdPositionModel
import com.google.ad.model.LocalAdClickModel
import com.google.ad.model.LocalAdShowModel
import com.google.android.gms.ads.AdRequest
import com.lanterel.vpn.core.LocalVpnService
import com.lanterel.vpn.restful.FunctionsUtils
import java.util.Date
import p0.AdLogger

class AdsConfigImpl(private var config: AdConfigModel) : AdsConfig {

    override fun admobRevenue(
        value: Long,
        currency: String,
        precision: Int,
        adUnitId: String,
        networkAdapter: String
    ) {
        FunctionsUtils.admobRevenue(value, currency, precision, adUnitId, networkAdapter)
        // Revenue arrives in micro-units, so dividing by 1e6 gives currency units: 2500 becomes
        // 0.0025.
        val event = AdRevenueEvent("AdMob", currency, value / 1e6)
        event.adUnitId = adUnitId
        event.networkAdapter = networkAdapter
        AttributionTracker.track(event)
    }

    override fun getCollectTime(): Long
        = config.connectTimeout

    override fun getAdRequestTimeout(): Long
        = config.adRequestTimeout

    override fun getCacheTime(): Double
        = config.cacheTime

    override fun getTag(): String = LocalVpnService.currentVpnIp?.countryCode ?: ""

    fun isPositionEnabled(ap: AdPositionModel): Boolean {
        // An empty tag picks enabledNativeClick and a country code picks connectNativeClick; the
        // chosen value then goes through the random draw.
        val clickProbability = if (getTag().isEmpty()) ap.enabledNativeClick else ap.connectNativeClick
        return getProbability(clickProbability)
    }

    override fun getProbability(probability: Double): Boolean {
        // With a probability of 1.0 the check always passes, because Math.random() is below 1.0.
        // A negative one never passes, because the draw is at least 0.
        if (probability == 0.0 || probability > 1.0) return false
        // Values above 1.0 and exactly 0.0 are rejected before any draw. Otherwise 0.3 passes when
        // the draw is at most 0.3, about three times in ten.
        val random = Math.random()
        AdLogger.log("admob utils $random")
        return random <= probability
    }

    override fun update(configModel: AdConfigModel) {
        this.config = configModel
    }

    override fun getAdUnit(pid: String): String? {
        return if (getTag().isNotEmpty()) {
            config.connectedUnits[pid]
        } else {
            config.adUnits[pid]
        }
    }

    override fun track(eventName: String, vararg keyAndValues: String) {
        AnalyticsReporter.trackEvent(eventName, *keyAndValues)
    }

    override fun getAdp(ap: String): AdPositionModel? {
        // Index 0 serves users within retainHours of install, and index 1 serves later ones: with
        // retainHours 24, a 5-hour-old install reads index 0. A null placement list gives null.
        return if (hoursSinceInstall() < config.retainHours) {
            config.placement?.get(0)?.get(ap)
        } else {
            config.placement?.get(1)?.get(ap)
        }
    }

    override fun isLoadAd(probability: Double): Boolean {
        // Limits are checked before the draw, so once either daily cap is hit no random value is
        // taken.
        return if (isShowLimitReached() || isClickLimitReached()) false else getProbability(probability)
    }

    fun isClickLimitReached(): Boolean {
        val adClickLimit = config.adClickLimit
        if (adClickLimit < 0) return false
        var localAdClickModel = AdPrefs.localAdClick
        if (localAdClickModel == null) {
            localAdClickModel = LocalAdClickModel(0, Date().time)
        }

        // The day count is an integer, so the counter resets only after 24 full hours since the
        // stored time, not at midnight, and the reset is saved right away.
        if (daysSince(localAdClickModel.currentTime) > 0) {
            localAdClickModel.clickAdCount = 0
            localAdClickModel.currentTime = System.currentTimeMillis()
            AdPrefs.saveLocalAdClick(localAdClickModel)
        }

        // A fresh model starts at 0, so with no saved record this is true only when the limit is
        // 0.
        return localAdClickModel.clickAdCount >= config.adClickLimit
    }

    fun isShowLimitReached(): Boolean {
        val adShowLimit = config.adShowLimit
        if (adShowLimit < 0) return false
        var localAdShowModel = AdPrefs.localAdShow
        if (localAdShowModel == null) {
            localAdShowModel = LocalAdShowModel(1, Date().time)
        }
        if (daysSince(localAdShowModel.currentTime) > 0) {
            localAdShowModel.showAdCount = 0
            localAdShowModel.currentTime = System.currentTimeMillis()
            AdPrefs.saveLocalAdShow(localAdShowModel)
        }
        // Here the count must exceed the limit, so with limit 3 a count of 3 is still allowed and
        // 4 is not.
        return localAdShowModel.showAdCount > config.adShowLimit
    }

    override fun updateLocalAdClick() {
        var localAdClickModel = AdPrefs.localAdClick
        if (localAdClickModel == null) {
            localAdClickModel = LocalAdClickModel(0, Date().time)
        }

        localAdClickModel.clickAdCount = localAdClickModel.clickAdCount + 1
        AdPrefs.saveLocalAdClick(localAdClickModel)
    }

    override fun updateLocalAdShow() {
        var localAdShowModel = AdPrefs.localAdShow
        if (localAdShowModel == null) {
            localAdShowModel = LocalAdShowModel(0, Date().time)
        }
        localAdShowModel.showAdCount = localAdShowModel.showAdCount + 1
        AdPrefs.saveLocalAdShow(localAdShowModel)
    }

    override fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }
}
