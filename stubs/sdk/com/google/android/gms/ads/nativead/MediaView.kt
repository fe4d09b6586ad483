// Stand-in for the Google Mobile Ads SDK's MediaView (a plain FrameLayout showing the ad's main
// image as its background) and NativeAdOptions (nothing to choose for a placeholder ad).
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.MediaContent

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setMediaContent(mediaContent: MediaContent?) {
        background = mediaContent?.mainImage
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}
