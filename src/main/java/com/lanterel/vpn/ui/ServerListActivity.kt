/*
 * Shows a list of VPN servers handed in through an intent and lets the user pick one, choose the
 * automatic option, or pull to refresh the list. Picking a server or the automatic option posts a
 * ChangeVpnChannelEvent on the bus and then closes the screen. Closing from the toolbar, an item
 * or the automatic option goes through the overridden finish, which shows a loading overlay and
 * tries an interstitial ad first. The adapter holds the same list that initData and requestVpn
 * refill in place, so updateUI only has to notify it.
 */
package com.lanterel.vpn.ui

import adapter.ServerListAdapter
import analytics.AnalyticsReporter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ContentListBinding
import com.google.ad.InteShowCallback
import com.google.ad.model.AdPositionModel
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.otto.BusProvider
import com.lanterel.vpn.otto.ChangeVpnChannelEvent
import com.lanterel.vpn.restful.GetServerUtil
import com.lanterel.vpn.service.VpnService
import com.lanterel.vpn.ui.base.BaseActivity
import com.lanterel.vpn.ui.base.LoadAdCallback
import com.minidev.vpn.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A null list is stored as a null extra, which initData skips, leaving the screen with an empty
 * list.
 */
fun toServerListActivity(
    context: Context,
    list: ArrayList<VpnIpModel>?,
) {
    val intent = Intent(context, ServerListActivity::class.java)
    intent.putExtra("VpnIpModels", list)
    context.startActivity(intent)
}

/**
 * 服务器列表
 */
class ServerListActivity : BaseActivity() {

    private lateinit var binding: ContentListBinding

    private var mCurrentDefaultVpnName: String? = null
    private var mServerListAdapter: ServerListAdapter? = null
    private val mHandler = Handler()
    /**
     * The adapter keeps this exact instance, so callers must change its contents rather than
     * assign a new list, or the screen keeps drawing the old one.
     */
    private var mVpnIpModels = ArrayList<VpnIpModel>()
    private var mRequesting = false

    override fun getBindingView(): View {
        binding = ContentListBinding.inflate(layoutInflater)
        binding.toolbar.backIcon.setOnClickListener {
            this.finish()
        }
        binding.toolbar.titleText.setText(R.string.serverlist_title)
        binding.serverList.layoutManager = LinearLayoutManager(this)
        mServerListAdapter = ServerListAdapter(mVpnIpModels)
        binding.serverList.adapter = mServerListAdapter
        binding.autoText.setOnClickListener {
            // The automatic option posts a null model, while an item click posts the tapped model.
            BusProvider.getInstance().post(ChangeVpnChannelEvent(null))
            this.finish()
        }
        mServerListAdapter?.setOnItemClickListener {
            BusProvider.getInstance().post(ChangeVpnChannelEvent(it))
            this.finish()
        }

        binding.swipeRefresh.setOnRefreshListener {
            AnalyticsReporter.trackEvent("server_list_activity_refresh")
            requestVpn()
        }
        return binding.root
    }

    /**
     * 请求更多Vpn
     */
    private fun requestVpn() {
        // The server request runs on the IO dispatcher, and the list is only changed after
        // switching back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            GetServerUtil.initServer(this@ServerListActivity, "server_list")
            withContext(Dispatchers.Main){
                // The adapter was built around mVpnIpModels, so the stored list is refilled into
                // that same instance before redrawing.
                mVpnIpModels.clear()
                mVpnIpModels.addAll(VpnService.getLastVpnIpList(this@ServerListActivity))
                updateUI()
            }
        }
    }

    fun hideLoading() {
        binding.loadingLayout.visibility = View.GONE
        binding.loadingIndicator.hide()
    }

    override fun initData() {
        (intent.getSerializableExtra("VpnIpModels") as ArrayList<VpnIpModel>?)?.let {
            AnalyticsReporter.trackEvent("server_list_activity_havedata")
            mVpnIpModels.clear()
            mVpnIpModels.addAll(it)
        }
        // Falls back to an empty string when the caller sent no name, as toServerListActivity
        // does.
        mCurrentDefaultVpnName = intent.getStringExtra("CurrentDefaultVpnName") ?: ""
        updateUI()
        val extras = Bundle()
        // The collapsible extra set to "top" asks AdMob for a collapsible banner anchored at the
        // top.
        extras.putString("collapsible", "top")
        val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
        binding.adBanner.loadAd(adRequest)
    }

    override fun finish() {
        // The real finish is deferred: it runs only from the ad callbacks, so the screen stays
        // open until the ad fails to load or is dismissed.
        showInteAd("P9") {
            super.finish()
        }
    }

    private fun showInteAd(ap: String, toDo: () -> Unit) {
        showLoading()
        showInteAd(ap, loadCallback = object : LoadAdCallback() {
            override fun onLoadFail(e: AdError?) {
                hideLoading()
                toDo()
            }

            override fun onLoaded(adPositionModel: AdPositionModel, anyAd: Any) {
                hideLoading()
                adMobUtils?.showInteAds(ap, this@ServerListActivity, anyAd as InterstitialAd,
                    object : InteShowCallback() {
                        override fun dismiss() {
                            toDo()
                        }
                    })
            }
        })
    }

    internal fun updateUI() {
        // Stops the pull-to-refresh spinner started by the swipe gesture. On the first call from
        // initData it is not refreshing, so nothing changes.
        if (binding.swipeRefresh.isRefreshing) binding.swipeRefresh.isRefreshing = false
        mServerListAdapter?.notifyDataSetChanged()
    }

    fun showLoading() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.loadingIndicator.show()
    }
}
