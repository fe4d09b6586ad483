/*
 * Interstitial show callback: dismiss is required, and shown defaults to
 * AdMobUtils.INSTANCE?.cacheInteAd(ap).
 */
package com.google.ad

abstract class InteShowCallback {
    abstract fun dismiss()
    open fun shown(ap: String) {
        AdMobUtils.INSTANCE?.cacheInteAd(ap)
    }
}
