package com.lanterel.vpn.ads

import com.lanterel.vpn.model.AdUnitControl

/**
 * The ad control of the older splash and base: set from the remote "adcontrol" JSON by
 * SplashActivity.parseAdControl, read by base.BaseActivity. Until it is parsed every load ratio
 * is 0, so nothing loads.
 */
object AdConfig {
    /** Positions P1..P13 in order. */
    var adPositionList: ArrayList<AdUnitControl> = ArrayList()

    /** Daily cap of ad shows ("adCapShow"). */
    var adShowLimitPerDay = 0

    /** Daily cap of native ad clicks ("adCapClick"). */
    var nativeClickLimitPerDay = 0

    /** Minutes a queued ad stays usable ("cache"). */
    var adExpireMinutes = 0

    /** Load ratios, 0..1 ("load_i1", "load_n1", "load_n2"). */
    var interstitialI1LoadRatio = 0.0
    /**
     * Same 0..1 range as the interstitial ratio; 0 until the adcontrol JSON is parsed.
     */
    var nativeN1LoadRatio = 0.0
    var nativeN2LoadRatio = 0.0
}
