/*
 * Shows a post-connection report: the connection's country, coordinates and IP, the elapsed or
 * final session time, a rating bar and a share action, plus native and interstitial ads. The
 * launcher function packs a VpnIpModel and two flags into extras, and getBindingView reads them
 * back when building the view. initData then starts a one-second UI ticker that also polls the
 * "P5" native-ad cache and stops once that ad is shown. Leaving the screen can show a cached "P2"
 * interstitial first, and pausing a disconnect report clears the shared VPN state.
 */
package com.lanterel.vpn.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import analytics.AnalyticsReporter
import app.ads.AdsConfigImpl
import app.binding.ReportDetailBinding
import app.core.AdPrefs
import core.CountryFlags
import app.core.formatDecimal
import app.core.formatDuration
import app.rating.RatingHelper
import cache.CurrentIpCache
import app.widget.OnRatingChangedListener
import com.google.ad.AdMobUtils
import com.google.ad.InteShowCallback
import com.google.ad.model.AdPositionModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.lanterel.vpn.core.LocalVpnService
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.ui.base.BaseActivity
import com.lanterel.vpn.ui.base.LoadAdCallback
import com.minidev.vpn.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReportDetailActivity : BaseActivity(), OnRatingChangedListener {

    private lateinit var binding: ReportDetailBinding
    /**
     * True when the report follows a disconnect; it freezes the time display and makes onPause
     * clear the shared connection state.
     */
    var isDis: Boolean = false
    /**
     * Read from extras; when true, finish tries to show a cached interstitial before closing.
     */
    private var needShowAd: Boolean = false
    /**
     * Cancelled by showNativeAd and onDestroy, so the ticker ends as soon as a native ad is
     * displayed.
     */
    private var timeJob: Job? = null

    internal fun showNativeAd(adp: AdPositionModel, ad: NativeAd) {
        // This runs inside the ticker's own Main-context block, so the cancel takes effect at its
        // next delay and ends the loop.
        timeJob?.cancel()
        // Clicks on the native ad stay disabled unless adConfig (AdsConfigImpl) allows this
        // position; a null config also means not clickable.
        binding.adNativeView.setEnabledClick((adMobUtils?.adConfig as? AdsConfigImpl)?.isPositionEnabled(adp) ?: false)
        binding.adNativeView.showMediaView(adp.showMedia)
        binding.adNativeView.visibility = View.VISIBLE
        binding.adNativeView.setNativeAd(ad)
    }

    private fun toShare() {
        AnalyticsReporter.trackEvent("report_activity_share")
        val intent = Intent(Intent.ACTION_SEND)
        // The shared text is the localized header followed directly by the store link.
        val text: String = resources.getString(R.string.share_header) + "https://play.google.com/store/apps/details?id=com.minidev.vpn"
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(intent)
    }

    /**
     * The back icon routes here too; with no cached "P2" ad the activity closes at once.
     */
    override fun finish() {
        if (needShowAd) {
            var ad: InterstitialAd? = adMobUtils?.cacheInteAds?.fetchCache("P2")
            if (ad != null) {
                adMobUtils!!.showInteAds("DISCONNET_AD", this, ad, object : InteShowCallback() {
                    override fun dismiss() {
                        // Calls the superclass directly so the close bypasses this override's ad
                        // check.
                        super@ReportDetailActivity.finish()
                    }
                })
                return
            }
        }
        super.finish()
    }

    override fun getBindingView(): View {
        // binding is lateinit, so this must run before initData, showLoading or any other member
        // that touches it.
        binding = ReportDetailBinding.inflate(layoutInflater)
        binding.toolbar.backIcon.setOnClickListener {
            finish()
        }
        binding.toolbar.titleText.setText(R.string.report_title)
        binding.loadingLayout.setOnClickListener {
            // Swallows clicks while the loading overlay is shown
        }
        binding.ratingStarView.setOnRatingChanedListener(this)
        var extras: Bundle? = intent.extras
        // A missing or absent extra leaves vim null, and the location fields keep their layout
        // defaults.
        var vim = extras?.get("ipmodel") as VpnIpModel?
        isDis = extras?.getBoolean("isDis", false) ?: false
        needShowAd = extras?.getBoolean("needShowAd", false) ?: false
        if (isDis) {
            binding.successIcon.setImageResource(R.drawable.icon_desconnect)
            binding.statusText.setText(getString(R.string.not_conneccted))
            // For a disconnect this is the only time set, e.g. a connectTime 90,000 ms ago yields
            // formatDuration(90000).
            binding.timeText.text =
                formatDuration(System.currentTimeMillis() - AdPrefs.connectTime)
        }
        if (vim != null) {
            binding.countryText.text = vim.countryName
            binding.latText.text = vim.lat.formatDecimal()
            binding.lonText.text = vim.lon.formatDecimal()
            binding.ipText.text = vim.ip
            binding.countryIcon.setImageResource(
                CountryFlags.flagFor(vim)
            )
        }
        return binding.root
    }

    fun hideLoading() {
        binding.loadingLayout.visibility = View.GONE
        binding.loadingIndicator.hide()
    }

    override fun initData() {
        AnalyticsReporter.trackEvent("report_activity_pv")
        // Refreshes the elapsed time every second until a native ad is shown
        this.timeJob = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                withContext(Dispatchers.Main) {
                    // Connected reports recompute the duration on each tick; disconnect reports
                    // keep the value set in getBindingView.
                    if (!isDis) {
                        binding.timeText.text =
                            formatDuration(System.currentTimeMillis() - AdPrefs.connectTime)
                    }
                    var ad: NativeAd? = adMobUtils?.cacheNativeAds?.fetchCache("P5")
                    if (ad != null) {
                        // If the config has no "P5" position the ad is not shown and polling
                        // continues on the next tick.
                        adMobUtils?.adConfig?.getAdp("P5")?.let { showNativeAd(it, ad) }
                    }
                }
                // The delay comes after the update, so the first refresh happens immediately.
                delay(1000L)
            }
        }
    }

    override fun onDestroy() {
        binding.adNativeView.destroyNativeAd()
        timeJob?.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause of a disconnect report, resetting the IP cache and the service's
        // static flags.
        if (isDis) {
            CurrentIpCache.setActive(false)
            CurrentIpCache.setCurrentIp(null)
            LocalVpnService.isRunning = false
            LocalVpnService.currentVpnIp = null
        }
    }

    override fun onRatingChanged(rating: Int) {
        // Five or more stars asks for a store rating, and anything lower opens a mail draft for
        // feedback.
        if (rating >= 5) {
            AnalyticsReporter.trackEvent("report_activity_5stars")
            RatingHelper.getInstance().requestRating(this, "com.minidev.vpn", "rating")
            return
        }
        AnalyticsReporter.trackEvent("report_activity_feedback")
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.setData(Uri.parse(resources.getString(R.string.mailto)))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_report_problem))
        try {
            startActivity(intent)
        } catch (ae: ActivityNotFoundException) {
            Toast.makeText(
                this, R.string.tip_no_mail_client, Toast.LENGTH_SHORT).show()
        }
    }

    public fun showInteAd(ap: String, toDo: () -> Unit) {
        showLoading()
        showInteAd(
            ap, null,
            object : LoadAdCallback() {
                override fun onLoadFail(error: AdError?) {
                    hideLoading()
                    toDo()
                }

                override fun onLoaded(adPositionModel: AdPositionModel, anyAd: Any) {
                    hideLoading()
                    adMobUtils?.showInteAds(
                        ap,
                        this@ReportDetailActivity,
                        anyAd as InterstitialAd,
                        object : InteShowCallback() {
                            override fun dismiss() {
                                toDo()
                            }
                        })
                }
            }
        )
    }

    public fun showLoading() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.loadingIndicator.show()
    }

}

/**
 * Packs the extras under the keys getBindingView reads; renaming a key on one side only silently
 * drops that value.
 */
fun toReportDetailActivity(
    context: Context,
    vim: VpnIpModel,
    isDis: Boolean,
    needShowAd: Boolean
) {
    var intent: Intent = Intent(context, ReportDetailActivity::class.java)
    var bundle: Bundle = Bundle()
    bundle.putSerializable("ipmodel", vim)
    bundle.putBoolean("isDis", isDis)
    bundle.putBoolean("needShowAd", needShowAd)
    intent.putExtras(bundle)
    context.startActivity(intent)
}
