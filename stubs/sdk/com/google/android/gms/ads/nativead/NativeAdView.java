/*
 * Stand-in for the Google Mobile Ads SDK's NativeAdView: a plain FrameLayout that keeps the asset
 * views registered on it; setNativeAd fills the media view, makes the asset views report clicks to
 * the ad, and records the ad's impression. Java, so that callers see the asset views as platform
 * types.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, iconView, priceView, starRatingView, storeView,
            advertiserView;
    private MediaView mediaView;

    public NativeAdView(Context context) { super(context); }

    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setNativeAd(NativeAd nativeAd) {
        if (mediaView != null) mediaView.setMediaContent(nativeAd.getMediaContent());
        View.OnClickListener click = v -> nativeAd.recordClick();
        for (View v : new View[]{headlineView, bodyView, callToActionView, iconView, priceView, starRatingView,
                storeView, advertiserView, mediaView}) {
            if (v != null) v.setOnClickListener(click);
        }
        nativeAd.recordImpression();
    }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public View getIconView() { return iconView; }

    public void setIconView(View view) { iconView = view; }

    public View getPriceView() { return priceView; }

    public void setPriceView(View view) { priceView = view; }

    public View getStarRatingView() { return starRatingView; }

    public void setStarRatingView(View view) { starRatingView = view; }

    public View getStoreView() { return storeView; }

    public void setStoreView(View view) { storeView = view; }

    public View getAdvertiserView() { return advertiserView; }

    public void setAdvertiserView(View view) { advertiserView = view; }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView view) { mediaView = view; }
}
