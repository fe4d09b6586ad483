/*
 * Pairs an interstitial ad with the time it was queued, so readers of the ad queues can judge how
 * old it is.
 */
package com.lanterel.vpn.ads;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * A queued interstitial ad and the time it was queued.
 */
public class InterstitialAdHolder {
    private InterstitialAd interstitialAd;
    /**
     * Whatever the caller stores; zero until setCreateTime is called.
     */
    private long createTime;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
