/*
 * Reports an interstitial load: the AdError on failure, or the loaded ad.
 */
package com.google.ad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public interface InteLoadCallback {
    void loadFail(AdError adError);

    void loaded(InterstitialAd interstitialAd);
}
