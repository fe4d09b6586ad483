/*
 * Screen shown after a failed connection, offering a return home or a switch to another server
 * from the list passed in the VpnIpModels extra. While it is open, a background loop checks on the
 * main thread for a cached native ad at position P8 together with its position config. The first
 * time both exist, it shows the ad and cancels the loop. onDestroy cancels the job again, so no
 * check runs after the screen is gone.
 */
package com.lanterel.vpn.ui

import android.view.View
import analytics.AnalyticsReporter
import app.ads.AdsConfigImpl
import app.binding.ActivityFailedConnectBinding
import com.google.ad.model.AdPositionModel
import com.google.android.gms.ads.nativead.NativeAd
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.ui.base.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FailedConnectActivity: BaseActivity() {
    private lateinit var binding: ActivityFailedConnectBinding
    private var timeJob: Job? = null

    override fun getBindingView(): View {
        binding = ActivityFailedConnectBinding.inflate(layoutInflater)
        // The list is null when the extra is missing and is then passed on to toServerListActivity
        // unchanged.
        val vpnIpModels = intent.getSerializableExtra("VpnIpModels") as ArrayList<VpnIpModel>?
        binding.backToHome.setOnClickListener { finish() }
        binding.changeServer.setOnClickListener {
            AnalyticsReporter.trackEvent("fail_activity_change_server")
            toServerListActivity(this, vpnIpModels)
            finish()
        }
        return binding.root
    }

    override fun initData() {
        var index = 1
        // Polls once a second for a cached native ad until one is shown
        timeJob = CoroutineScope(Dispatchers.IO).launch {
            // index starts at 1, so there are at most 19 checks, one second apart.
            while (index < 20) {
                withContext(Dispatchers.Main) {
                    val nativeAdCache =  adMobUtils?.cacheNativeAds
                        ?: return@withContext
                    val nativeAd = nativeAdCache.fetchCache("P8") ?: return@withContext
                    val adPositionModel = adMobUtils?.adConfig?.getAdp("P8") ?: return@withContext
                    showNativeAd(adPositionModel, nativeAd)
                }
                index++
                delay(1000)
            }
        }
    }

    fun showNativeAd(model: AdPositionModel, ad: NativeAd) {
        timeJob?.cancel()
        // Clicks are enabled only when adConfig is an AdsConfigImpl that reports this position
        // enabled, and are otherwise off.
        val isClickable = (adMobUtils?.adConfig as? AdsConfigImpl)?.isPositionEnabled(model) ?: false
        binding.nativeAdView.setEnabledClick(isClickable)
        binding.nativeAdView.visibility = View.VISIBLE
        binding.nativeAdView.setNativeAd(ad)
    }

    override fun onDestroy() {
        timeJob?.cancel()
        super.onDestroy()
    }
}
