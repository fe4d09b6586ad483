/*
 * Holds the three process-wide ad queues used by the older base activity: native ads for N1 and
 * N2, and interstitials for I1. Each queue is a LinkedList of holders that carry their queue time.
 * The getters return the live lists, so callers add and remove in place. The setters swap in a
 * whole new queue.
 */
package com.lanterel.vpn.ads.cache;

import com.lanterel.vpn.ads.InterstitialAdHolder;
import com.lanterel.vpn.ads.NativeAdHolder;

import java.util.LinkedList;

/**
 * The process-wide ad queues of the older base activity: native N1, native N2 and
 * interstitial I1.
 */
public final class AdQueues {
    /**
     * The single instance; the private constructor allows no other.
     */
    public static final AdQueues INSTANCE = new AdQueues();

    private LinkedList<NativeAdHolder> nativeAdsN1 = new LinkedList<>();
    private LinkedList<NativeAdHolder> nativeAdsN2 = new LinkedList<>();
    private LinkedList<InterstitialAdHolder> interstitialAdsI1 = new LinkedList<>();

    private AdQueues() {
    }

    public LinkedList<NativeAdHolder> getNativeAdsN1() {
        return nativeAdsN1;
    }

    public void setNativeAdsN1(LinkedList<NativeAdHolder> nativeAdsN1) {
        this.nativeAdsN1 = nativeAdsN1;
    }

    public LinkedList<NativeAdHolder> getNativeAdsN2() {
        return nativeAdsN2;
    }

    public void setNativeAdsN2(LinkedList<NativeAdHolder> nativeAdsN2) {
        this.nativeAdsN2 = nativeAdsN2;
    }

    public LinkedList<InterstitialAdHolder> getInterstitialAdsI1() {
        return interstitialAdsI1;
    }

    public void setInterstitialAdsI1(LinkedList<InterstitialAdHolder> interstitialAdsI1) {
        this.interstitialAdsI1 = interstitialAdsI1;
    }
}
