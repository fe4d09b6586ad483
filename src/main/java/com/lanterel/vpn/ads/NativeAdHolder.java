package com.lanterel.vpn.ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A queued native ad and the time it was queued, from which its age is checked against
 * AdConfig.adExpireMinutes.
 */
public class NativeAdHolder {
    private NativeAd nativeAd;
    /**
     * Stays 0 until set; the age check must use the same clock as the code that sets it.
     */
    private long createTime;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
