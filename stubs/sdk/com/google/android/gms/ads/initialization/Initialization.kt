// Stand-in for the Google Mobile Ads SDK's initialization types (com.google.android.gms.ads.initialization):
// MobileAds.initialize reports one ready adapter, the placeholder one.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}

class InitializationStatus(val adapterStatusMap: Map<String, AdapterStatus>)

/** [latency] is the adapter's start-up time in milliseconds. */
class AdapterStatus(val description: String, val latency: Int)
