/*
 * Shows the location of the current IP (country, coordinates, address) on a map screen, with ads
 * around it. getBindingView inflates the layout and asks the map for its handle asynchronously.
 * The labels and marker are filled in only once the map is ready. Each activity lifecycle call is
 * forwarded to the MapView by the overrides below. initData polls once a second for a cached "P6"
 * native ad until showNativeAd shows one. Leaving the screen always goes through finish, which
 * tries a "P3" interstitial first and closes afterwards.
 */
package com.lanterel.vpn.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ads.AdsConfigImpl
import cache.CurrentIpCache
import com.google.ad.InteShowCallback
import com.google.ad.model.AdPositionModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.lanterel.vpn.service.VpnService
import com.lanterel.vpn.ui.base.BaseActivity
import com.lanterel.vpn.ui.base.LoadAdCallback
import com.minidev.vpn.R
import app.binding.LocationFragmentBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.formatDecimal

class LocationActivity : BaseActivity() {
    /**
     * Assigned in getBindingView; onCreate reads binding.mapView right after super.onCreate, so
     * the binding must already be inflated by then or the lateinit access throws.
     */
    private lateinit var binding: LocationFragmentBinding
    /**
     * Handle of the ad-polling loop; cancelled by showNativeAd after the first ad is shown and by
     * onDestroy.
     */
    private var timeJob: Job? = null

    override fun getBindingView(): View {
        binding = LocationFragmentBinding.inflate(layoutInflater).apply {
            toolbar.backIcon.setOnClickListener { finish() }
            toolbar.titleText.setText(R.string.location_title)
            mapView.getMapAsync { googleMap ->
                val model = CurrentIpCache.get() ?: VpnService.getRealIpModel(this@LocationActivity)
                model?.let {
                    countryText.text = it.countryName
                    latText.text = it.lat.formatDecimal()
                    lonText.text = it.lon.formatDecimal()
                    ipText.text = it.ip
                    val pos = com.google.android.gms.maps.model.LatLng(it.lat, it.lon)
                    // Zoom level 10 centres the camera on the IP's coordinates before the marker
                    // is added there.
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(pos, 10f))
                    googleMap.addMarker(com.google.android.gms.maps.model.MarkerOptions().position(pos))
                    val settings = googleMap.uiSettings
                    settings.isZoomGesturesEnabled = true
                    settings.isMapToolbarEnabled = false
                }
            }
        }
        return binding.root
    }

    override fun initData() {
        // Check every second for a cached native ad; showNativeAd cancels this job once one is shown.
        timeJob = CoroutineScope(Dispatchers.Default).launch {
            while (true) {
                // The ad cache and the views are used on the main thread, while the one-second
                // delay runs on the Default dispatcher.
                withContext(Dispatchers.Main) {
                    val nativeAd = adMobUtils?.cacheNativeAds?.fetchCache("P6")
                    if (nativeAd != null) {
                        // Both a cached ad and its position config are needed; if either is
                        // missing the loop simply tries again after the next delay.
                        val adp = adMobUtils?.adConfig?.getAdp("P6")
                        if (adp != null) {
                            showNativeAd(adp, nativeAd)
                        }
                    }
                }
                delay(1000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapView needs its own onCreate with the saved state before the later forwarded calls.
        binding.mapView.onCreate(savedInstanceState)
    }

    override fun finish() {
        // Closing is deferred: super.finish runs only after the interstitial is dismissed or fails
        // to load; the toolbar back icon also ends up here.
        showInteAd("P3") {
            super.finish()
        }
    }

    override fun onStart() {
        binding.mapView.onStart()
        super.onStart()
    }

    override fun onResume() {
        binding.mapView.onResume()
        super.onResume()
    }

    override fun onPause() {
        binding.mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        binding.mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        binding.mapView.onDestroy()
        // Stops the polling loop so it no longer touches the views after the activity is gone.
        timeJob?.cancel()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.mapView.onSaveInstanceState(outState)
    }

    private fun showInteAd(adPosition: String, toDo: () -> Unit) {
        showLoading()
        showInteAd(adPosition, loadCallback = object : LoadAdCallback() {
            override fun onLoaded(adPositionModel: AdPositionModel, anyAd: Any) {
                hideLoading()
                adMobUtils?.showInteAds(adPosition, this@LocationActivity, anyAd as InterstitialAd, object : InteShowCallback() {
                    override fun dismiss() {
                        toDo()
                    }
                })
            }

            override fun onLoadFail(adError: AdError?) {
                hideLoading()
                toDo()
            }
        })
    }

    private fun showNativeAd(adp: AdPositionModel, nativeAd: NativeAd) {
        timeJob?.cancel()
        // Clicks are enabled only when the config is an AdsConfigImpl that reports this position
        // as enabled; a null result counts as disabled.
        binding.adNativeView.setEnabledClick((adMobUtils?.adConfig as? AdsConfigImpl)?.isPositionEnabled(adp) == true)
        binding.adNativeView.showMediaView(adp.showMedia)
        binding.adNativeView.visibility = View.VISIBLE
        binding.adNativeView.setNativeAd(nativeAd)
    }

    fun showLoading() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.loadingIndicator.show()
    }

    fun hideLoading() {
        binding.loadingLayout.visibility = View.GONE
        binding.loadingIndicator.hide()
    }
}

/**
 * Opens LocationActivity from any context without extras.
 */
fun toLocationActivity(context: Context) {
    context.startActivity(Intent(context, LocationActivity::class.java))
}
