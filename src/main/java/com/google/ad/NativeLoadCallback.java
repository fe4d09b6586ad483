/*
 * Handles native ad loads; only loaded is required, as loadFail and open default to no-ops.
 */
package com.google.ad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.nativead.NativeAd;

public abstract class NativeLoadCallback {
    public void loadFail(AdError adError) {

    }

    public void open() {

    }

    public abstract void loaded(NativeAd nativeAd);
}
