/*
 * Starts the app's services once per process and keeps process-wide state in the companion object.
 * onCreate sets the shared instance, sets up App Check and stores its token when it arrives, then
 * initializes analytics, the backend, ads and preferences before the ad utilities, which read the
 * ad config from those preferences. Device info saving and the server fetch run off the main
 * thread, so their results arrive after onCreate returns.
 */
package com.lanterel.vpn

import android.app.Application

import analytics.AnalyticsReporter
import analytics.AppEventSink

import app.ads.AdsConfigImpl

import backend.BackendInitializer

import core.AdIdProvider
import app.core.AdPrefs

import com.google.ad.AdMobUtils
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.lanterel.vpn.ads.AppOpenManager
import com.lanterel.vpn.restful.GetServerUtil
import com.minidev.vpn.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class VpnApplication : Application() {
    companion object {
        /**
         * Set first in onCreate, so reading it before the application is created throws.
         */
        lateinit var instance: VpnApplication

        var vpnStarted: Boolean = false
        var adsEnabled: Boolean = false
        /**
         * Null until the token request in onCreate succeeds; a failed request leaves it null.
         */
        var appCheckToken: String? = null

        val state = State()

        /**
         * Debug mode lets the app run where the region check would block it.
         */
        fun debugMode(on: Boolean) {
            state.allowedRegion = on
        }

        private fun saveDeviceInfo(app: VpnApplication) {
            try {
                val adId = AdIdProvider.getAdId(app)
                AdPrefs.setGoogleAdId(app, adId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun storeAppCheckToken(appCheckToken: AppCheckToken) {
            VpnApplication.appCheckToken = appCheckToken.getToken()
        }
    }

    /**
     * Process-wide flags: newsReady once a server list came from the backend in this run,
     * allowedRegion while debug mode is on.
     */
    class State {
        /**
         * Volatile so a write on one thread is seen by readers on other threads.
         */
        @Volatile
        var newsReady = false
        @Volatile
        var allowedRegion = false

        fun isNewsReady() = newsReady

        fun isAllowedRegion() = allowedRegion
    }

    private fun checkTestMode() {
        if (resources.getBoolean(R.bool.test)) {
            // In test mode, save the device info off the main thread.
            val executor: ExecutorService = Executors.newSingleThreadExecutor()
            // Passes the application itself so the ad id is stored through its context.
            executor.execute { saveDeviceInfo(this) }
            // The worker ends once this one task is done.
            executor.shutdown()
        }
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
    }

    private fun initBackend() {
        BackendInitializer.initialize()
    }

    private fun checkFirstActive() {
        markFirstActive()
    }

    private fun initAnalytics() {
        AnalyticsReporter.init(AppEventSink(this), this)
    }

    private fun fetchServers() {
        CoroutineScope(Dispatchers.IO).launch {
            // Runs in a scope not tied to any lifecycle, so the fetch continues after onCreate
            // returns.
            GetServerUtil.initServer(this@VpnApplication, "application")
        }
    }

    private fun markFirstActive() {
        // Only marks when the preferences still report a first activation.
        if (AdPrefs.isActiveFirst(this)) {
            AdPrefs.markFirstActiveDone(this)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Firebase.initialize(this)
        val firebaseAppCheck: FirebaseAppCheck = FirebaseAppCheck.getInstance()
        firebaseAppCheck.installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )
        // False reuses a cached token when one is still valid instead of forcing a refresh.
        FirebaseAppCheck.getInstance().getAppCheckToken(false)
            .addOnSuccessListener {
                storeAppCheckToken(it)
            }
        initFirebase()
        initAnalytics()
        initBackend()
        MobileAds.initialize(this)
        // Must run before the next line, which reads the ad config from these preferences and
        // throws if it is null.
        AdPrefs.init(this)

        AdMobUtils.init(this, AdsConfigImpl(AdPrefs.adConfig!!))
        checkTestMode()
        checkFirstActive()
        
        // Constructed for its side effects; the instance is not kept here.
        AppOpenManager(this)
        fetchServers()

    }


}
