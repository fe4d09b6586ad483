/*
 * Sends device-tagged calls to Firebase callable functions: ad revenue reports and VPN connect
 * attempts and successes. The device fields are read once, on this object's first use, from
 * VpnApplication.instance, so that instance must be ready before any method here runs.
 */
package com.lanterel.vpn.restful

import analytics.AnalyticsReporter
import app.core.AdPrefs
import app.core.DeviceInfo
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.lanterel.vpn.VpnApplication
import com.lanterel.vpn.core.LocalVpnService

object FunctionsUtils {
    var strAppVersion: String
    var strOsVersion: String
    var strDeviceModel: String
    var strUUID: String
    var strLangCode: String
    var strGoogleAdId: String

    private val apiEncrypt = ApiEncrypt()
    private val functions = Firebase.functions

    init {
        strAppVersion = DeviceInfo.getVersionName(VpnApplication.instance)
        strOsVersion = DeviceInfo.getReleaseVersion()
        strDeviceModel = DeviceInfo.getModel()
        strUUID = DeviceInfo.getDeviceId(VpnApplication.instance)
        strLangCode = DeviceInfo.getLocale()
        strGoogleAdId = AdPrefs.getGoogleAdId(VpnApplication.instance)
    }

    /**
     * Sends revenue as a string, along with the advertising ID read in init and the current VPN
     * server's ip, or an empty string when no server is set. Success and failure each only log an
     * analytics event.
     */
    fun admobRevenue(revenue: Long, currency: String, precisionType: Int, adUnitId: String, networkAdapter: String) {
        val ip = LocalVpnService.currentVpnIp?.ip ?: ""

        val data = hashMapOf(
                "adid" to strGoogleAdId,
                "revenue" to revenue.toString(),
                "currency" to currency,
                "ad_unit_id" to adUnitId,
                "ip" to ip
        )

        functions.getHttpsCallable("admob_revenue2").call(data).addOnSuccessListener {
            AnalyticsReporter.trackEvent("admob_revenue_success")

        }.addOnFailureListener {
            AnalyticsReporter.trackEvent("admob_revenue_fail")
        }
    }

    /**
     * Fire-and-forget: the call's result is ignored, and a null ip is sent as a null value.
     */
    fun connectRequest(ip: String?) {
        val data = mapOf("ip" to ip)
        functions.getHttpsCallable("connect_request").call(data).addOnCompleteListener {
        }
    }

    /**
     * Same payload as connectRequest but sent to connect_success; its outcome is likewise ignored.
     */
    fun connectSuccess(ip: String?) {
        val data = mapOf("ip" to ip)
        functions.getHttpsCallable("connect_success").call(data).addOnCompleteListener {
        }
    }
}
