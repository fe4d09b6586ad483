/*
 * Reports an app-open ad load: the AdError on failure, or the loaded ad.
 */
package com.google.ad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public interface OpenLoadCallback {
    void loadFail(AdError adError);

    void loaded(AppOpenAd appOpenAd);
}
