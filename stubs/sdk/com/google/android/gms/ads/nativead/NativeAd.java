/*
 * Stand-in for the Google Mobile Ads SDK's native ad (com.google.android.gms.ads.nativead): a
 * placeholder whose assets are derived from its ad unit id (no network). Registering it on a
 * NativeAdView records one impression (and its paid event); a click on a registered asset view is
 * reported as clicked and opened. Java, so that callers see its assets as platform types.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.PlaceholderAds;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    private final String adUnitId;
    private final String name;
    private final int seed;
    private final AdListener listener;
    private final Image icon;
    private final MediaContent mediaContent;
    private OnPaidEventListener paidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** @param listener the loader's listener, told of impressions and clicks; may be null */
    public NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        name = adUnitId.substring(adUnitId.lastIndexOf('/') + 1);
        seed = adUnitId.hashCode() & 0x7fffffff;
        icon = new Image(new ColorDrawable(0xff000000 | seed));
        mediaContent = new MediaContent(new ColorDrawable(0xff000000 | (seed >>> 7)));
    }

    public String getHeadline() { return "Test Ad " + name; }

    public String getBody() { return "Placeholder native ad of unit " + adUnitId; }

    public String getCallToAction() { return "Install"; }

    public String getAdvertiser() { return "Advertiser " + name; }

    public String getStore() { return "Google Play"; }

    public String getPrice() { return "Free"; }

    /** 3.0 to 5.0 in tenths. */
    public Double getStarRating() { return 3.0 + seed % 21 / 10.0; }

    public Image getIcon() { return icon; }

    public MediaContent getMediaContent() { return mediaContent; }

    public ResponseInfo getResponseInfo() { return PlaceholderAds.responseInfo(); }

    public void setOnPaidEventListener(OnPaidEventListener listener) { paidEventListener = listener; }

    /** A destroyed ad reports no more impressions or clicks. */
    public void destroy() { destroyed = true; }

    void recordImpression() {
        if (impressionRecorded || destroyed) return;
        impressionRecorded = true;
        PlaceholderAds.post(() -> {
            if (listener != null) listener.onAdImpression();
            if (paidEventListener != null) paidEventListener.onPaidEvent(PlaceholderAds.impressionValue());
        });
    }

    void recordClick() {
        if (destroyed || listener == null) return;
        PlaceholderAds.post(() -> {
            listener.onAdClicked();
            listener.onAdOpened();
        });
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) { this.drawable = drawable; }

        public Drawable getDrawable() { return drawable; }
    }
}
