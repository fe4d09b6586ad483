/*
 * Runs the VPN home screen: server choice, connect and disconnect, and the screens that follow,
 * with ads and analytics in between. A tap on the connect button goes to setConnection, and
 * connect then tests the selected server off the main thread. If that test fails, connect tests
 * the other servers of the same country. Success leads to detectInfo and toSuccess, which asks for
 * VPN permission or starts LocalVpnService; failure leads to toError and the failed-connection
 * screen. The service reports back through onStatusChanged, which waits on showConnAd before
 * opening the report screen. mSelectVpn, mLastUsedVpnIpModel, the reloaded server list and
 * LocalVpnService's static fields are shared by all these steps, and Otto bus events update the
 * list and the selection.
 */
package com.lanterel.vpn.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat

import analytics.AnalyticsReporter

import app.binding.ActivityMainBinding
import cache.CurrentIpCache
import callback.DetectInfoCallback
import app.core.AdPrefs
import core.AnalyticsUser
import core.CountryFlags
import app.core.DeviceInfo
import app.ads.AdsConfigImpl
import util.SdkVersion

import com.google.ad.InteShowCallback
import com.google.ad.model.AdPositionModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanterel.vpn.ServerTester.ServerTester
import com.lanterel.vpn.VpnApplication
import com.lanterel.vpn.core.LocalVpnService
import com.lanterel.vpn.model.CurrentIpModel
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.otto.BusProvider
import com.lanterel.vpn.otto.ChangeVpnChannelEvent
import com.lanterel.vpn.otto.UpdateLocationButton
import com.lanterel.vpn.otto.UpdateServerDataEvent
import com.lanterel.vpn.restful.FunctionsUtils
import com.lanterel.vpn.restful.GetServerUtil
import com.lanterel.vpn.restful.VpnRestful
import com.lanterel.vpn.service.VpnService
import com.lanterel.vpn.ui.base.BaseActivity
import com.lanterel.vpn.ui.base.LoadAdCallback
import com.minidev.vpn.R
import com.squareup.otto.Subscribe

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.system.exitProcess

/**
 * Opens MainActivity from any context without extras.
 */
fun toMainActivity(context: Context) {
    context.startActivity(Intent(context, MainActivity::class.java))
}

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,
    LocalVpnService.VpnListener {

    /**
     * Default server choice: updateData sets it to the first entry of the stored list, and a
     * channel-change event can replace it; get(0) on an empty list throws.
     */
    private lateinit var mSelectVpn: VpnIpModel
    /**
     * Request code for the VPN permission prompt, matched again in onActivityResult.
     */
    private val START_VPN_SERVICE_REQUEST_CODE = 1985
    private val MSG_AUTOCONNECT = 0x44c
    /**
     * Server of the latest connection attempt; it is null until setConnection, a channel change or
     * the fallback path in connect sets it.
     */
    private var mLastUsedVpnIpModel: VpnIpModel? = null
    var mVpnIpModels: ArrayList<VpnIpModel> = arrayListOf()
    private lateinit var binding: ActivityMainBinding
    private lateinit var mServerTester: ServerTester
    /**
     * Compared with the telephony network country ISO code in isInForbiddenCountry.
     */
    private var NETWORK_COUNTRY_CN: String = "cn"
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics


    /**
     * The steps run in this order: fetch servers in the background if not ready, show the policy
     * dialog if needed, register the VPN and bus listeners, load the list and pick a default, then
     * show the current status.
     */
    override fun initData() {
        if (!VpnApplication.state.isNewsReady()) {
            CoroutineScope(Dispatchers.IO).launch {
                GetServerUtil.initServer(this@MainActivity, "main")
            }
        }
        if (isInForbiddenCountry()) {
            showPolicyDialog()
        }

        // Below version 24 the tap animation view is hidden.
        if (SdkVersion.current() < 24.0) {
            binding.main.tapLottie.visibility = View.GONE
        }
        // Paired with removeListener in onDestroy; the VPN listener callbacks start arriving from
        // here on.
        LocalVpnService.addListener(this)

        // From here on the @Subscribe methods receive events; paired with unregister in onDestroy.
        BusProvider.getInstance().register(this)

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val locale = DeviceInfo.getLocale()
        AnalyticsUser.setLocale(locale, mFirebaseAnalytics)
        updateData()
        mServerTester = ServerTester(this)

        AnalyticsReporter.trackEvent("mainfragment_pv")
        initCurrentMainStatus()

    }

    override fun getBindingView(): View {
        binding = ActivityMainBinding.inflate(layoutInflater)
        binding.tvVersion.text =
            "V " + DeviceInfo.getVersionName(this)
        binding.main.drawerLeftIcon.setOnClickListener {
            binding.drawer.openDrawer(GravityCompat.START, true)
            AnalyticsReporter.trackEvent("mainfragment_open_drawer")
        }
        // An empty click listener makes the loading overlay consume taps, so the controls beneath
        // it cannot be pressed while it is shown.
        binding.main.loadingLayout.setOnClickListener() {}
        binding.main.drawerRightIcon.setOnClickListener() {
            AnalyticsReporter.trackEvent("mainfragment_open_locationact")
            // Pre-caches the ads LocationActivity uses: its poll looks for "P6" and its finish
            // shows "P3".
            adMobUtils?.cacheNativeAd("P6")
            adMobUtils?.cacheInteAd("P3")
            toLocationActivity(this)
        }
        binding.navView.setNavigationItemSelectedListener(this)
        binding.main.connectBtn.setOnClickListener()
        {

            setConnection()

        }
        binding.main.serverChangeLayout.setOnClickListener {
            AnalyticsReporter.trackEvent("mainfragment_serverchange_btn_click")
            // The list is reloaded before it is handed on, so the server list screen gets the
            // stored list rather than the one in memory.
            mVpnIpModels = VpnService.getLastVpnIpList(this)
            toServerListActivity(this, mVpnIpModels)
        }

        return binding.root
    }

    /**
     * A cached "P10" ad with a config is shown at once, and showNativeAd then caches the next one.
     * Otherwise a request is made now so that a later resume can show it.
     */
    override fun onResume() {
        super.onResume()
        val nativeAd = adMobUtils?.cacheNativeAds?.fetchCache("P10")
        if (nativeAd != null) {
            val adp = adMobUtils?.adConfig?.getAdp("P10")
            if (adp != null) {
                showNativeAd(adp, nativeAd)
                return
            }
        }
        adMobUtils?.cacheNativeAd("P10")
    }

    /**
     * 检查目标Country
     */
    private fun isInForbiddenCountry(): Boolean {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val countryCode = tm.getNetworkCountryIso()

        // When the region is allowed the check ends as false; otherwise only the network country
        // code "cn" counts.
        return if (VpnApplication.state.isAllowedRegion()) {
            false
        } else {
            NETWORK_COUNTRY_CN == countryCode
        }
    }

    private fun showPolicyDialog() {
        val adb = AlertDialog.Builder(this)
        // Cannot be dismissed, so EXIT is the only way out.
        adb.setCancelable(false)
        adb.setTitle("Note")
        adb.setMessage("Due to policy, this service is not available in your location.")
        adb.setPositiveButton(
            "EXIT"
        ) { dialog, which ->
            try {
                finish()
            } finally {
                // Runs in finally so the process exits even if finish throws.
                exitProcess(0)
            }
        }
        adb.show()
    }


    /**
     * menu按钮的点击跳转事件
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Each item records its own event first; the drawer is closed for every item, and
        // returning true marks the item as handled.
        when (menuItem.itemId) {
            R.id.drawer_menu_about -> {
                AnalyticsReporter.trackEvent("mainfragment_menu_about")
                toAboutUsActivity(this)
            }
            R.id.drawer_menu_rateUs -> {
                AnalyticsReporter.trackEvent("mainfragment_menu_rateus")
                // Opens a mail draft to the address in R.string.mailto; if no app can handle
                // SENDTO, a toast is shown instead.
                val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse(resources.getString(R.string.mailto))
                    putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_report_problem))
                }
                try {
                    startActivity(emailIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, R.string.tip_no_mail_client, Toast.LENGTH_SHORT).show()
                }
            }
            R.id.drawer_menu_share -> {
                AnalyticsReporter.trackEvent("mainfragment_menu_share")
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                        Intent.EXTRA_TEXT,
                        resources.getString(R.string.share_header) + "https://play.google.com/store/apps/details?id=" + packageName
                    )
                    type = "text/plain"
                }

                startActivity(sendIntent)
            }
        }

        binding.drawer.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)
        // Releases the native ad held by the view.
        binding.main.adNativeView.destroyNativeAd()
        LocalVpnService.removeListener(this)
        super.onDestroy()
    }

    /**
     * ad native
     */
    private fun showNativeAd(nativePosition: AdPositionModel, nativeAd: NativeAd) {
        // Clicks on the ad are disabled when the config is missing or is not an AdsConfigImpl.
        binding.main.adNativeView.setEnabledClick((adMobUtils?.adConfig as? AdsConfigImpl)?.isPositionEnabled(nativePosition) ?: false)
        binding.main.adNativeView.visibility = View.VISIBLE
        binding.main.adNativeView.setNativeAd(nativeAd)
        // Caches the next "P10" ad for a later onResume.
        adMobUtils?.cacheNativeAd("P10")
    }


    private fun updateData() {
        mVpnIpModels = VpnService.getLastVpnIpList(this)
        // The first stored server becomes the default choice.
        mSelectVpn = mVpnIpModels.get(0)

    }

    private fun initCurrentMainStatus() {

        mVpnIpModels = VpnService.getLastVpnIpList(this)

        // The button state depends only on LocalVpnService's static fields: running with a current
        // IP shows connected, anything else shows disconnected.
        if (LocalVpnService.isRunning && LocalVpnService.currentVpnIp != null) {
            AnalyticsReporter.trackEvent("mainfragment_server_default_1")
            if (mLastUsedVpnIpModel != null) {
                AnalyticsReporter.trackEvent("mainfragment_server_default_2")
                updateCurrentServerInfo(mLastUsedVpnIpModel!!)
            }

            updateConnectedBtn(true)
        } else {
            AnalyticsReporter.trackEvent("mainfragment_server_default_3")
            if (mLastUsedVpnIpModel != null) {
                AnalyticsReporter.trackEvent("mainfragment_server_default_4")
                updateCurrentServerInfo(mLastUsedVpnIpModel!!)
            }
            updateConnectedBtn(false)
        }
    }


    @Subscribe
    fun onUpdateServerList(event: UpdateServerDataEvent) {
        mVpnIpModels = VpnService.getLastVpnIpList(this)
    }

    @Subscribe
    fun onVpnChannelChanged(event: ChangeVpnChannelEvent) {

        // The new choice comes from the event, or else from the last entry of the list held before
        // the reload. For example, a null model with the list [A, B, C] selects C. The steps then
        // show the new server, drop the current connection without an ad, remember the choice and
        // reconnect.
        mSelectVpn = event.getVpnIpModel() ?: mVpnIpModels.last()
        mVpnIpModels = VpnService.getLastVpnIpList(this)
        AnalyticsReporter.trackEvent("mainfragment_serverchange_event")
        updateCurrentServerInfo(mSelectVpn)
        disconnectVpnNoAds()
        mLastUsedVpnIpModel = mSelectVpn
        connect()
    }


    @Subscribe
    fun onUpdateLocationVisible(event: UpdateLocationButton) {
        val data = event.getData()
        // Stores the IP data that LocationActivity shows; null clears it.
        CurrentIpCache.setCurrentIp(data)
    }

    /*************************************** server change  *****************************************/

    private fun updateCurrentServerInfo(vpnIpModel: VpnIpModel) {
        binding.main.vpnGeoIcon.setImageResource(CountryFlags.flagFor(vpnIpModel))
        // Uses the city name, or a default title when the city is null.
        binding.main.vpnDescText.text =
            vpnIpModel.city ?: getString(R.string.main_text_default_server_title)
    }


    /**************************************** connect    *****************************************/

    fun setConnection() {
        // Read before the animation starts; it decides whether the tap means connect or
        // disconnect.
        val isRunning = LocalVpnService.isRunning
        // This also makes the button unclickable until updateConnectedBtn enables it again.
        playConnectingAnim()
        if (!isRunning) {
            // The selected server is remembered before connecting, and the connect request,
            // detectInfo and the report screen use this value.
            mLastUsedVpnIpModel = mSelectVpn
            AnalyticsReporter.trackEvent("mainfragment_connect_btn_click")
            connect()
        } else {
            // Here only the status text changes; disconnectVpnHaveAds then shows the ad and the
            // report screen.
            binding.main.connectStatusText.setText(R.string.main_text_disconnecting)
            disconnectVpnHaveAds()
            AnalyticsReporter.trackEvent("mainfragment_disconnect_btn_click")
        }
    }

    /**
     * 连接VPN
     */
    private fun connect() {
        AnalyticsReporter.trackEvent("connection")
        // Runs on IO because connectRequest and the server tests run in line here; the UI work
        // happens later inside toSuccess or toError, which switch to Main.
        CoroutineScope(Dispatchers.IO).launch {
            // Sends the IP of the remembered server, which may be null.
            FunctionsUtils.connectRequest(mLastUsedVpnIpModel?.ip)

            // A missing result becomes -4, and any code of zero or below counts as failure; a
            // positive code is passed on to detectInfo as is.
            var code = mServerTester.testServer(mSelectVpn).first()?.first ?: -4
            if (code > 0) {
                // detectInfo reads mLastUsedVpnIpModel, which setConnection and a channel change
                // set to mSelectVpn.
                detectInfo(code)
                AnalyticsReporter.trackEvent("connection_select_success")
                toSuccess()
            } else {
                // The fallback list holds every server with the same country code as the
                // selection, the selection itself included. For example, if a selected DE server
                // fails, every DE server in the list is tested again.
                val selectServerList  = arrayListOf<VpnIpModel>()

                mVpnIpModels.forEach { item:VpnIpModel->
                    if(mSelectVpn.countryCode  ==  item.countryCode){
                        selectServerList.add(item)
                    }
                }

                // No server of that country: the attempt goes straight to the error path.
                if(selectServerList.isEmpty()){
                    toError()
                }else{
                    // Returns the code together with the server that produced it, or null, which
                    // becomes -4.
                    var autoResult = mServerTester.testServers(selectServerList)
                    code = autoResult?.first ?: -4
                    if (code > 0) {
                        // On the fallback path the server that actually answered replaces the
                        // remembered one, so toSuccess and detectInfo use it rather than the
                        // original pick.
                        mLastUsedVpnIpModel = autoResult?.second
                        detectInfo(code)
                        AnalyticsReporter.trackEvent("connection_auto_success")
                        toSuccess()
                    } else {
                        toError()
                    }
                }


            }
        }
    }

    /**
     * Reports the server's IP and port with the test code; the answer or error is sent only to
     * analytics. Nothing is sent when no server is remembered.
     */
    private fun detectInfo(code:Int){
        mLastUsedVpnIpModel?.let {
            VpnRestful.detectinfo(this, it.ip, it.port, code,
                object : DetectInfoCallback {
                    override fun responseFailed(error: String) {
                        AnalyticsReporter.trackEvent(
                            "detectinfo_failed",
                            "key",
                            error
                        )
                    }

                    override fun responseSuccess(body: String) {
                        AnalyticsReporter.trackEvent(
                            "detectinfo_success",
                            "key",
                            body
                        )
                    }
                })
        }

    }

    /**
     * Switches to Main and records the server as current. VpnService.prepare returns null when
     * permission is already granted, and then the service restarts straight away. Otherwise the
     * returned intent shows the system consent prompt, and the start waits for onActivityResult.
     */
    suspend fun toSuccess() {
        withContext(Dispatchers.Main) {
            LocalVpnService.currentVpnIp = mLastUsedVpnIpModel
            val intent = android.net.VpnService.prepare(this@MainActivity)
            if (intent == null) {
                // Clears the static running flag and IP before the new start.
                stopVPNService()
                mLastUsedVpnIpModel?.let { startVPNService(it) }
            } else {
                startActivityForResult(
                    intent,
                    START_VPN_SERVICE_REQUEST_CODE
                )
            }
        }
    }

    /**
     * Caches a "P8" native ad, reloads the list, shows a "P7" interstitial and then resets the
     * button and opens the failed-connection screen with the fresh list.
     */
    suspend fun toError() {
        withContext(Dispatchers.Main) {
            adMobUtils?.cacheNativeAd("P8")
            mVpnIpModels = VpnService.getLastVpnIpList(this@MainActivity)
            showInteAd("P7") {
                updateConnectedBtn(false)
                toFailedConnectActivity(
                    this@MainActivity,
                    mVpnIpModels
                )
            }

        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The service starts only when the consent prompt is accepted for this request code.
        if (requestCode == START_VPN_SERVICE_REQUEST_CODE && resultCode == RESULT_OK) {

            // start vpn here
            AnalyticsReporter.trackEvent("mainfragment_activity_result")
            mLastUsedVpnIpModel?.let { startVPNService(it) }

        }
    }

    /**
     * Sets the server and device info as static fields on LocalVpnService, then starts the
     * service.
     */
    private fun startVPNService(vpnIpModel: VpnIpModel) {

        LocalVpnService.currentVpnIp = vpnIpModel
        LocalVpnService.deviceInfo = DeviceInfo.buildDeviceInfo(applicationContext)
        startService(Intent(this, LocalVpnService::class.java))
    }

    private fun stopVPNService() {
        LocalVpnService.isRunning = false
        LocalVpnService.currentVpnIp = null
    }

    /**
     * Speed and log callbacks are not used on this screen.
     */
    override fun onSpeedChanged(
        sent: Long,
        received: Long
    ) {
    }

    override fun onLogReceived(log: String) {
    }

    override fun onStatusChanged(
        status: String,
        isRunning: Boolean?
    ) {
        // The parameters are ignored; the static service state decides. The "type" parameter
        // records whether the server list was ready ("news") or came from the cache. On success
        // the screen marks itself connected, reports it, and opens the report screen after the
        // connection ad.
        if (LocalVpnService.isRunning && LocalVpnService.currentVpnIp != null) {
            AnalyticsReporter.trackEvent(
                "connection_success", "type",
                if (VpnApplication.state.isNewsReady()) "news" else "cache"
            )
            Log.e("update time:", System.currentTimeMillis().toString())
            CurrentIpCache.setConnected(true)
            FunctionsUtils.connectSuccess(mLastUsedVpnIpModel?.ip)
            showConnAd {
                updateConnectedBtn(true)
                goReportDetailActivity(mLastUsedVpnIpModel, true, it)
            }
        } else updateConnectedBtn(false)
    }


    fun showLoading() {
        binding.main.loadingLayout.visibility = View.VISIBLE
        binding.main.loadingIndicator.show()


    }

    fun hideLoading() {
        binding.main.loadingLayout.visibility = View.GONE
        binding.main.loadingIndicator.hide()
    }

    /**
     * 播放正在连接的提示动画
     */
    private fun playConnectingAnim() {
        // Blocks repeated taps while connecting.
        binding.main.connectBtn.setClickable(false);

        val animation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate)
        // 使其可以停留在旋转后的状态
        animation.setFillAfter(true)

        binding.main.statusConnectingIcon.setVisibility(View.VISIBLE)
        binding.main.statusConnectingIcon.startAnimation(animation)
        binding.main.connectStatusText.setText(R.string.main_text_connecting)
    }

    fun updateConnectedBtn(connected: Boolean) {

        // Undoes playConnectingAnim: stops the rotation, hides the icon and makes the button
        // clickable again.
        binding.main.statusConnectingIcon.clearAnimation();
        binding.main.statusConnectingIcon.setVisibility(View.GONE);
        binding.main.connectBtn
            .setImageResource(if (connected) R.mipmap.icon_connected else R.mipmap.connect);
        binding.main.connectBtn.setClickable(true);
        binding.main.connectStatusText
            .setText(if (connected) R.string.main_text_connected else R.string.main_text_disconnected);
    }

    private fun disconnectVpnHaveAds() {
        AnalyticsReporter.trackEvent("mainfragment_disconnect_haveads")
        showConnAd {
            updateConnectedBtn(false)
            goReportDetailActivity(mLastUsedVpnIpModel, false, it);
        }
    }


    /**
     * Clears the static service state and the IP cache at once, with no ad; onVpnChannelChanged
     * calls it before reconnecting.
     */
    private fun disconnectVpnNoAds() {
        LocalVpnService.isRunning = false
        LocalVpnService.currentVpnIp = null
        AnalyticsReporter.trackEvent("mainfragment_disconnect_noads")
        updateConnectedBtn(false)
        CurrentIpCache.setConnected(false);
        CurrentIpCache.setCurrentIp(null)
    }


    /**
     * After a connect, the server's country, IP and coordinates are stored for LocationActivity
     * and the connect time is saved. After a disconnect the stored IP is cleared. Both flags reach
     * the report screen negated. For example, a connect whose ad was shown passes (model, false,
     * false). With a null model only the failure event is recorded.
     */
    private fun goReportDetailActivity(
        vpnModel: VpnIpModel?,
        isConnect: Boolean,
        showInte: Boolean
    ) {
        hideLoading()
        vpnModel?.let { vpnModel ->
            if (isConnect) {
                CurrentIpCache.setCurrentIp(CurrentIpModel().apply {
                    countryName = vpnModel.countryName
                    ip = vpnModel.ip
                    lat = vpnModel.lat
                    lon = vpnModel.lon
                })
                AdPrefs.connectTime = System.currentTimeMillis()
            } else {
                CurrentIpCache.setCurrentIp(null)
            }
            toReportDetailActivity(this, vpnModel, !isConnect, !showInte)
            AnalyticsReporter.trackEvent("mainfragment_open_reportact")
        } ?: run {
            AnalyticsReporter.trackEvent("mainfragment_cannot_open_reportact")
        }
    }

    private fun showConnAd(toDo: (Boolean) -> Unit) {
        // Fallback: continue without an ad once the collect time has passed
        var timeJob = CoroutineScope(Dispatchers.Main).launch {
            // Waits collectTime in milliseconds; without a config it waits 15000 ms.
            delay(adMobUtils?.adConfig?.collectTime ?: 15000)
            toDo(false)
        }
        adMobUtils?.cacheNativeAd("P5")
        showInteAd("P2", loadCallback = object : LoadAdCallback() {
            override fun onLoaded(adp: AdPositionModel, ad: Any) {
                if (timeJob.isCompleted){
                    adMobUtils?.cacheInteAds?.addCache("P2",ad as InterstitialAd)
                }else{
                    timeJob.cancel()
                    adMobUtils?.showInteAds("P2", this@MainActivity, ad as InterstitialAd,object : InteShowCallback(){
                        override fun dismiss() {
                            toDo(true)
                        }
                    })
                }

            }

            override fun onLoadFail(error: AdError?) {
                timeJob.cancel()
                toDo(false)
            }

        })
    }

    private fun showInteAd(ap: String, toDo: () -> Unit) {
        showLoading()
        showInteAd(ap, loadCallback = object : LoadAdCallback() {
            override fun onLoaded(adp: AdPositionModel, ad: Any) {
                hideLoading()
                adMobUtils?.showInteAds(ap, this@MainActivity, ad as InterstitialAd,object:InteShowCallback(){
                    override fun dismiss() {
                        toDo()
                    }
                })
            }

            override fun onLoadFail(error: AdError?) {
                hideLoading()
                toDo()
            }

        })
    }
}
