/*
 * Shows a native ad inside a layout inflated from a template resource, and binds the ad's assets
 * to that layout. Construction inflates the template, onFinishInflate looks up the child views
 * once, and setStyles, setNativeAd and showMediaView then act on those cached views, so none of
 * them may run before the lookups. setNativeAd picks the secondary text, registers each asset view
 * with the ad view, and hands the ad to the ad view last. Clickability comes from a flag that
 * setEnabledClick stores and that only setNativeAd applies.
 */
package com.google.nativeview

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class CustomTemplateView : FrameLayout {
    /**
     * Null when the template has no view with the native_ad_view id; setNativeAd then binds
     * nothing.
     */
    var nativeAdView: NativeAdView? = null
        private set
    private var styles: NativeTemplateStyle? = null
    private lateinit var primaryView: TextView
    private lateinit var secondaryView: TextView
    private lateinit var callToActionView: TextView
    private lateinit var iconView: ImageView
    private lateinit var mediaView: MediaView
    /**
     * Layout resource id to inflate; stays 0 when initView never runs.
     */
    private var templateType = 0
    private var nativeAd: NativeAd? = null
    /**
     * Read only by setNativeAd, so it must be set before the ad is bound to take effect.
     */
    private var mEnabledClick = false

    /**
     * This constructor skips initView, so no template is inflated and the lateinit views stay
     * unset.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initView(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initView(context, attributeSet)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(
        context,
        attributeSet,
        defStyle,
        defStyleRes
    ) {
        initView(context, attributeSet)
    }

    private fun initView(context: Context, attributeSet: AttributeSet?) {
        // Passing 0 for both style defaults means only the XML attributes and the theme can supply
        // the template type.
        val attributes = context.theme.obtainStyledAttributes(
            attributeSet, R.styleable.TemplateView, 0, 0
        )
        templateType = try {
            attributes.getResourceId(
                R.styleable.TemplateView_gnt_template_type,
                R.layout.gnt_custom_big_template_view
            )
        } finally {
            // Recycled in finally so the typed array is released even if reading it throws.
            attributes.recycle()
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaches the template's views as children of this frame layout.
        inflater.inflate(templateType, this)

    }

    /**
     * Applies at once, so the child views must already be looked up; a null style still triggers a
     * redraw and relayout.
     */
    fun setStyles(styles: NativeTemplateStyle?) {
        this.styles = styles
        applyStyles()
    }

    fun setEnabledClick(enabledClick:Boolean){
        mEnabledClick = enabledClick
    }

    private fun applyStyles() {
        styles?.let { style ->
            val mainBgDrawable = style.mainBackgroundColor
            // The main background goes on both text views first, so the per-view backgrounds set
            // below override it; for example with a main and a primary background both set, the
            // primary view ends with the primary one and the secondary view keeps the main one.
            mainBgDrawable?.let {
                primaryView.background = it
                secondaryView.background = it
            }

            style.primaryTextTypeface?.let {
                primaryView.setTypeface(it)
            }
            // Text colors are set whenever a style exists, not only when a value was given.
            primaryView.setTextColor(style.primaryTextTypefaceColor)
            style.primaryTextBackgroundColor?.let {
                primaryView.background = it
            }

            style.secondaryTextTypeface?.let {
                secondaryView.setTypeface(it)
            }
            secondaryView.setTextColor(style.secondaryTextTypefaceColor)
            style.secondaryTextBackgroundColor?.let {
                secondaryView.background = it
            }
        }

        invalidate()
        requestLayout()
    }

    /**
     * Only toggles the clickable flags of these four views; the media view is left unchanged.
     */
    private fun enableClick(enabled: Boolean) {
        iconView.isClickable = enabled
        primaryView.isClickable = enabled
        secondaryView.isClickable = enabled
        callToActionView.isClickable = enabled
    }

    fun setNativeAd(nativeAd: NativeAd) {

        this.nativeAd = nativeAd

        val store: String? = nativeAd.store
        val advertiser: String? = nativeAd.advertiser
        val headline: String? = nativeAd.headline
        val cta: String? = nativeAd.callToAction
        val starRating: Double? = nativeAd.starRating
        val icon: NativeAd.Image? = nativeAd.icon

        val secondaryText: String
        // Everything runs only when the template supplied an ad view; inside this block
        // unqualified view properties resolve to the ad view, so the qualified names pick this
        // class's own fields.
        nativeAdView?.run {
            callToActionView = this@CustomTemplateView.callToActionView
            headlineView = primaryView
            mediaView = this@CustomTemplateView.mediaView
            secondaryView.visibility = View.VISIBLE;
            // Store wins only when it is non-empty and the advertiser is empty; a non-empty
            // advertiser wins otherwise, and when both are empty the text is blank. For example
            // store "X" with advertiser "" shows "X" and registers the view as the store view.
            if (adHasOnlyStore(nativeAd)) {
                nativeAdView?.storeView = secondaryView
                secondaryText = store!!
            } else if (!TextUtils.isEmpty(advertiser)) {
                nativeAdView?.advertiserView = secondaryView
                secondaryText = advertiser!!
            } else {
                secondaryText = ""
            }

            primaryView.text = headline
            this@CustomTemplateView.callToActionView.text = cta


            // Hide the secondary view when a star rating is available.
            if (starRating != null && starRating > 0) {
                secondaryView.visibility = View.GONE;
            } else {
                secondaryView.visibility = View.VISIBLE;
            }
            secondaryView.text = secondaryText

            if (icon != null) {
                // Registers the icon view with the ad view before the drawable is shown.
                iconView = this@CustomTemplateView.iconView
                this@CustomTemplateView.iconView.visibility = View.VISIBLE;
                this@CustomTemplateView.iconView.setImageDrawable(icon.drawable);
            } else {
                this@CustomTemplateView.iconView.visibility = View.GONE;
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            setNativeAd(nativeAd);

            // Applied after binding so the stored flag decides the final clickable state.
            enableClick(mEnabledClick);

        }


    }

    fun destroyNativeAd() {
        // Releases the ad last passed to setNativeAd; does nothing when none was set.
        nativeAd?.destroy()
    }

    fun showMediaView(show: Boolean) {
        // Gone rather than invisible, so the media view also stops taking layout space.
        mediaView.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun adHasOnlyStore(nativeAd: NativeAd): Boolean {
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Called after this view and its children are inflated; the ad view may be absent, but
        // each required child throws if missing.
        nativeAdView = findViewById(R.id.native_ad_view)
        primaryView = requireViewById(R.id.primary)
        secondaryView = requireViewById(R.id.secondary)
        callToActionView = requireViewById(R.id.cta)
        iconView = requireViewById(R.id.icon)
        mediaView = requireViewById(R.id.media_view)
    }
}
