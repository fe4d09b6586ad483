/*
 * Shows a native ad inside a frame that inflates a chosen template layout, fills that layout's
 * child views from the ad, and reveals a close icon once a countdown ends. The constructors that
 * take attributes read the layout id and inflate it. onFinishInflate then looks up the child
 * views, and setNativeAd fills them, registers them with the NativeAdView and starts the timer.
 * setStyles restyles the same child references, so it changes nothing until the lookup has run.
 * The click flag is read when setNativeAd runs, while the close listener is read each time the
 * close icon is tapped.
 */
package com.google.nativeview

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class CustomInteTemplateView : FrameLayout {
    /**
     * Layout resource id set by initView and passed to the inflater; it stays 0 when no
     * attribute-taking constructor ran.
     */
    private var templateType = 0;
    private var nativeAdView: NativeAdView? = null
    private var primaryView: TextView? = null
    private var secondaryView: TextView? = null
    private var tertiaryView: TextView? = null
    private var callToActionView: Button? = null
    private var iconView: ImageView? = null
    private var mediaView: MediaView? = null
    private var background: LinearLayout? = null
    private var nativeAd: NativeAd? = null
    private var ivClose: ImageView? = null
    private var cvTimer: CountdownView? = null
    private var tvTimer: TextView? = null
    /**
     * Defaults to a no-op, so tapping close before a listener is set does nothing.
     */
    private var mOnClickCloseListener: () -> Unit = { }
    /**
     * Only read inside setNativeAd, so changing it later does not change views that are already
     * bound.
     */
    private var mEnabledClick: Boolean = false
    //styles
    private var styles: NativeTemplateStyle? = null

    /**
     * Unlike the other constructors, this one skips initView, so no template is inflated and
     * templateType stays 0.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context, attrs)
    }

    fun setStyles(styles: NativeTemplateStyle?) {
        this.styles = styles
        applyStyles()
    }

    fun getNativeAdView(): NativeAdView? {
        return nativeAdView
    }

    fun setEnabledClick(enabledClick: Boolean) {
        mEnabledClick = enabledClick
    }

    /**
     * Destroys the current native ad. This method does not destroy the template view.
     */
    fun destroyNativeAd() {
        // Does nothing when no ad was set; the field still holds the destroyed ad afterwards.
        nativeAd?.destroy()
    }

    /**
     * TextUtils.isEmpty treats null as empty. With store "S" and advertiser null the result is
     * true; with both set it is false.
     */
    private fun adHasOnlyStore(nativeAd: NativeAd): Boolean {
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)
    }

    private fun initView(context: Context, attributeSet: AttributeSet?) {
        val attributes =
            context.theme.obtainStyledAttributes(attributeSet, R.styleable.TemplateView, 0, 0)

        // Load attributes
        try {
            // Falls back to gnt_custom_template_view when the attribute is absent.
            templateType =
                attributes.getResourceId(
                    R.styleable.TemplateView_gnt_template_type,
                    R.layout.gnt_custom_template_view
                )
        } finally {
            // Recycling in finally releases the TypedArray even if reading the attribute throws.
            attributes.recycle()
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as the root attaches the template's views as children of this frame.
        inflater.inflate(templateType, this)
    }

    fun getTemplateTypeName(): String {
        val gntCustomTemplateView = R.layout.gnt_custom_template_view
        // Only matches the default layout id; any other id returns the empty string.
        return if (templateType == gntCustomTemplateView) {
            MEDIUM_TEMPLATE
        } else if (templateType == gntCustomTemplateView) {
            SMALL_TEMPLATE
        } else {
            ""
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each lookup yields null when the template lacks that id, and every later use goes
        // through a safe call, so a missing view is simply skipped.
        nativeAdView = findViewById<NativeAdView>(R.id.native_ad_view)
        primaryView = findViewById<TextView>(R.id.primary)
        secondaryView = findViewById<TextView>(R.id.secondary)
        tertiaryView = findViewById<TextView>(R.id.body)
        callToActionView = findViewById<Button>(R.id.cta)
        iconView = findViewById<ImageView>(R.id.icon)
        mediaView = findViewById<MediaView>(R.id.media_view)
        background = findViewById<LinearLayout>(R.id.background)
        ivClose = findViewById<ImageView>(R.id.iv_close)
        cvTimer = findViewById<CountdownView>(R.id.cv_timer)
        tvTimer = findViewById<TextView>(R.id.tv_timer)
    }

    fun setNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        val headline = nativeAd.headline
        val body = nativeAd.body
        val cta = nativeAd.callToAction
        val starRating = nativeAd.starRating
        val icon = nativeAd.icon
        background?.visibility = View.VISIBLE
        // If the template has no NativeAdView, all ad binding is skipped, but the close and timer
        // setup below still runs.
        nativeAdView?.let { adView ->
            var secondaryText: String
            adView.callToActionView = callToActionView
            adView.headlineView = primaryView
            adView.mediaView = mediaView
            secondaryView?.visibility = View.VISIBLE
            // A store-only ad registers the secondary view as the store view. An ad with an
            // advertiser registers it as the advertiser view, even if a store is also present.
            // Otherwise the text is blank and no asset view is registered.
            if (adHasOnlyStore(nativeAd)) {
                adView.storeView = secondaryView
                secondaryText = store!!
            } else if (!TextUtils.isEmpty(advertiser)) {
                adView.advertiserView = secondaryView
                secondaryText = advertiser!!
            } else {
                secondaryText = ""
            }
            primaryView?.text = headline
            callToActionView?.text = cta

            // Hide the secondary view when the ad has a star rating.
            secondaryView?.visibility = if (starRating != null && starRating > 0) View.GONE else View.VISIBLE
            secondaryView?.text = secondaryText
            // Tracks whether an icon was actually bound, because it needs both an ad icon and an
            // icon view.
            var iconSet = false
            if (icon != null) {
                iconView?.visibility = View.VISIBLE
                iconView?.let {
                    adView.iconView = it
                    it.setImageDrawable(icon.drawable)
                    iconSet = true
                }
            }
            // Hides the icon slot when the ad has no icon or the template has no icon view.
            if (!iconSet) {
                iconView?.visibility = View.GONE
            }
            tertiaryView?.text = body
            adView.bodyView = tertiaryView
            // Runs after every asset view has been assigned, so the ad is attached with its views
            // already registered.
            nativeAdView?.setNativeAd(nativeAd)
            enableClick(mEnabledClick)
        }

        // The lambda reads mOnClickCloseListener at click time, so a listener set after this call
        // still takes effect.
        ivClose?.setOnClickListener {
            mOnClickCloseListener()
        }

        cvTimer?.let { cvTimer ->
            cvTimer.setMaxTime(40)
            // The timer starts before its listener is attached. Each call of setNativeAd adds
            // another listener to the same CountdownView.
            cvTimer.start()
            cvTimer.addCountdownListener(object : CountdownView.CountdownListener {
                override fun onCountDown(seconds: Int) {
                    // Integer division, so 25 shows "2" and 9 shows "0".
                    tvTimer!!.text = (seconds / 10).toString()
                    // At 0 or below, the timer is hidden, the close icon is shown and the
                    // countdown is cancelled.
                    if (seconds < 1) {
                        cvTimer.visibility = View.GONE
                        tvTimer?.visibility = View.GONE
                        ivClose?.visibility = View.VISIBLE
                        cvTimer.cancel()
                    }
                }
            })
        }
    }

    fun setOnClickCloseListener(onClickCloseListener: () -> Unit) {
        mOnClickCloseListener = onClickCloseListener
    }

    /**
     * Leads to the same end state as the countdown reaching zero, but without waiting for it.
     */
    fun setVisibleClose() {
        cvTimer?.cancel()
        cvTimer?.visibility = View.GONE
        tvTimer?.visibility = View.GONE
        ivClose?.visibility = View.VISIBLE
    }

    /**
     * Sets clickability on all six asset views at once; views missing from the template are
     * skipped.
     */
    private fun enableClick(enabled: Boolean) {
        iconView?.isClickable = enabled
        mediaView?.isClickable = enabled
        primaryView?.isClickable = enabled
        tertiaryView?.isClickable = enabled
        secondaryView?.isClickable = enabled
        callToActionView?.isClickable = enabled
    }

    private fun applyStyles() {
        styles?.let {
            // The main background goes on first, so any per-view background applied below replaces
            // it for that view.
            it.mainBackgroundColor?.let { colorDrawable ->
                primaryView?.background = colorDrawable
                secondaryView?.background = colorDrawable
                tertiaryView?.background = colorDrawable
            }
            it.primaryTextTypeface?.let { primaryTypeface ->
                primaryView?.typeface = primaryTypeface
            }
            // Colors and sizes are applied every time, unlike the nullable typefaces and
            // backgrounds, which leave the view unchanged when null.
            primaryView?.setTextColor(it.primaryTextTypefaceColor)
            primaryView?.textSize = it.primaryTextSize

            it.primaryTextBackgroundColor?.let { colorDrawable ->
                primaryView?.background = colorDrawable
            }
            it.secondaryTextTypeface?.let { secondaryTypeface ->
                secondaryView?.typeface = secondaryTypeface
            }
            secondaryView?.setTextColor(it.secondaryTextTypefaceColor)
            secondaryView?.textSize = it.secondaryTextSize

            it.secondaryTextBackgroundColor?.let { colorDrawable ->
                secondaryView?.background = colorDrawable
            }
            it.tertiaryTextTypeface?.let { tertiaryTypeface ->
                tertiaryView?.typeface = tertiaryTypeface
            }
            tertiaryView?.setTextColor(it.tertiaryTextTypefaceColor)
            tertiaryView?.textSize = it.tertiaryTextSize

            it.tertiaryTextBackgroundColor?.let { colorDrawable ->
                tertiaryView?.background = colorDrawable
            }
            it.callToActionTextTypeface?.let { callToActionTypeface ->
                callToActionView?.typeface = callToActionTypeface
            }
            callToActionView?.setTextColor(it.callToActionTypefaceColor)
            callToActionView?.textSize = it.callToActionTextSize

            it.callToActionBackgroundColor?.let { colorDrawable ->
                callToActionView?.background = colorDrawable
            }
        }
        // Text sizes and backgrounds may have changed, so the view is both redrawn and remeasured.
        invalidate()
        requestLayout()
    }

    companion object {
        private const val MEDIUM_TEMPLATE = "medium_template"
        private const val SMALL_TEMPLATE = "small_template"
    }
}
