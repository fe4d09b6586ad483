/*
 * Declares what an ad loader needs from the host: ad units, requests, timeouts and placement
 * settings, plus hooks for revenue, event tracking and local show and click counts.
 */
package com.google.ad;

import com.google.ad.model.AdConfigModel;
import com.google.ad.model.AdPositionModel;
import com.google.android.gms.ads.AdRequest;

public interface AdsConfig {
    String getTag();

    String getAdUnit(String placementId);

    AdRequest getAdRequest();

    long getAdRequestTimeout();

    long getCollectTime();

    AdPositionModel getAdp(String placementId);

    /**
     * Revenue arrives in micros with its currency code and precision.
     */
    void admobRevenue(long valueMicros, String currencyCode, int precision, String adUnitId, String networkName);

    void update(AdConfigModel adConfig);

    void track(String event, String... params);

    boolean getProbability(double probability);

    boolean isLoadAd(double probability);

    void updateLocalAdClick();

    void updateLocalAdShow();

    double getCacheTime();

}
