/*
 * Runs the launch screen: it loads saved or bundled server lists, registers the device, copies
 * remote update and ad settings into AdPrefs, then shows either a start button with policy links
 * or, once that has been accepted, a scale-in logo and a progress bar. startSplashAnimation sets a
 * 4-second timer whose runnable opens MainActivity and then a mandatory or suggested upgrade
 * screen, or a splash ad. Without network it opens MainActivity at once. The splash bitmap is
 * decoded at screen size and kept in an LruCache under one fixed key. A receiver for system-dialog
 * closes notes Home presses until onDestroy unregisters it.
 */
package com.lanterel.vpn

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.LruCache
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import analytics.AnalyticsReporter
import com.lanterel.vpn.base.BaseActivity
import com.lanterel.vpn.ads.AdConfig
import com.lanterel.vpn.core.config.RemoteConfig
import crypto.DesCrypto
import com.lanterel.vpn.callback.QueryServersCallback
import callback.RegisterCallback
import com.lanterel.vpn.model.AdUnitControl
import com.lanterel.vpn.model.VpnIpModel
import app.core.AdPrefs
import com.lanterel.vpn.util.CubicBezierInterpolator
import com.lanterel.vpn.util.NetworkUtils
import com.lanterel.vpn.restful.VpnRestful
import com.lanterel.vpn.service.VpnService
import com.lanterel.vpn.ui.MainActivity
import com.lanterel.vpn.update.MandatoryUpdateDialog
import com.lanterel.vpn.update.SuggestUpgradeDialog
import com.minidev.vpn.R

import java.io.BufferedReader
import java.io.InputStreamReader

class SplashActivity : BaseActivity() {
    /**
     * Scheme of the launch intent's data URI, handed to MainActivity as the "facebook_deeplink"
     * extra; it stays empty when the intent carries no URI.
     */
    private var scheme = ""

    private var screenWidth = 0
    private var screenHeight = 0
    private var splashBitmap: Bitmap? = null
    private var splashImage: ImageView? = null
    private var labelImage: ImageView? = null
    private var appContext: Context? = null
    private var screenOrientation = 0

    protected var progressBar: ProgressBar? = null

    private var progressAnimator: ValueAnimator? = null

    /**
     * Replaced with a main-looper Handler in onCreate before startSplashAnimation can run, so the
     * delayed start is posted to that handler.
     */
    private var mainHandler = Handler()

    private var startButton: Button? = null
    private var policyTextView: TextView? = null

    /**
     * Created in onCreate before getSplashBitmap reads it; any earlier access throws because it is
     * lateinit.
     */
    private lateinit var memoryCache: LruCache<String, Bitmap>

    /**
     * Called from onCreate when the start page is off, or from the start button's click. It
     * schedules navigation only when the network is available.
     */
    private fun startSplashAnimation() {

        progressBar = findViewById(R.id.progress)

        // Fills the progress bar from 0 to 100 over 3 s, which ends before the 4 s timer below
        // fires.
        progressAnimator = ValueAnimator.ofInt(0, 100).apply {
            duration = 3000
            addUpdateListener { valueAnimator -> progressBar?.progress = (valueAnimator.animatedValue as Int) }
        }

        // Both images start at zero scale so nothing shows until the scale animation runs.
        splashImage?.let {
            ViewCompat.setScaleX(it, 0f)
            ViewCompat.setScaleY(it, 0f)
        }
        labelImage?.let {
            ViewCompat.setScaleX(it, 0f)
            ViewCompat.setScaleY(it, 0f)
        }

        // Overshoots to 1.1 and settles at 1.0 within 120 ms, shaped by the cubic Bézier curve.
        val scaleAnimator = ValueAnimator.ofFloat(0.0f, 1.1f, 1.0f).apply {
            interpolator = CubicBezierInterpolator(0.03f, 0.38f, 0.58f, 1.0f)
            addUpdateListener { animation ->
                val value: Float = animation.animatedValue as Float
                splashImage?.scaleX = value
                splashImage?.scaleY = value
                labelImage?.scaleX = value
                labelImage?.scaleY = value
            }
            duration = 120
        }
        progressBar?.visibility = View.VISIBLE
        // Posting waits until the bar has been laid out, so the scale-in starts after the first
        // layout.
        progressBar?.post {
            scaleAnimator.start()
        }
        startButton?.visibility = View.GONE
        policyTextView?.visibility = View.GONE


        if (NetworkUtils.isNetworkAvailable(appContext)) {
            progressAnimator?.start()


            // Gives queryServers up to 4 s to store a fresh list before navigation; a reply that
            // arrives later is still stored, since the callback writes through applicationContext.
            mainHandler.postDelayed(delayedStartRunnable, 4000)
            queryServers()
        } else {
            navigateToMain(false)
        }
    }

    /**
     * Opens MainActivity first, then starts the upgrade screen or ad from this finishing activity.
     */
    private var delayedStartRunnable = Runnable {
        navigateToMain(false)
        showUpgradeOrAd()
    }

    /**
     * With releaseSplash true it also clears the splash views and recycles the bitmap; both calls
     * in this class pass false, so only the animator is cancelled.
     */
    private fun navigateToMain(releaseSplash: Boolean) {
        if (releaseSplash) {
            splashImage?.setImageBitmap(null)
            labelImage?.visibility = View.INVISIBLE
            startButton?.visibility = View.GONE
            policyTextView?.visibility = View.GONE

            splashBitmap?.let {
                it.recycle()
                splashBitmap = null
            }
        }

        progressAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }

        // Any failure to start MainActivity is only printed, and finish() is then skipped, so the
        // splash screen stays open.
        try {
            Intent().apply {
                putExtra("facebook_deeplink", scheme)
                setClass(this@SplashActivity, MainActivity::class.java)
            }.also {
                startActivity(it)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onPrivacyClick(v: View) {
        WebViewActivity.start(v.context, getString(R.string.privacy_url), R.string.privacy)
    }

    /**
     * Joins four strings with single spaces and makes the second and fourth clickable. indexOf
     * finds the first match, so if s1 contains the text of s2, the span falls on s1's copy.
     */
    private fun buildPolicyText(): SpannableStringBuilder {
        val s1 = getString(R.string.about_rights_1)
        val s2 = getString(R.string.about_rights_2)
        val s3 = getString(R.string.about_rights_3)
        val s4 = getString(R.string.about_rights_4)

        val completeText = "$s1 $s2 $s3 $s4"
        val spannable = SpannableStringBuilder(completeText)

        val s2Start = completeText.indexOf(s2, 0, false)
        val s4Start = completeText.indexOf(s4, 0, false)

        // Privacy link, drawn underlined in the btn_pressed colour.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onPrivacyClick(widget)
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.color = resources.getColor(R.color.btn_pressed)
                textPaint.isUnderlineText = true
            }
        }, s2Start, s2Start + s2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Terms link, drawn the same way but routed to onTermsClick.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onTermsClick(widget)
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.color = resources.getColor(R.color.btn_pressed)
                textPaint.isUnderlineText = true
            }
        }, s4Start, s4Start + s4.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    /**
     * Opens the terms URL in whatever app handles ACTION_VIEW; when none exists, the tap does
     * nothing.
     */
    fun onTermsClick(v: View) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url)))
            startActivity(intent)
        } catch (x: ActivityNotFoundException) {
            // too bad, no browser installed :(
        }

    }

    /**
     * Copies each remote value into AdPrefs, falling back to a string resource or a literal when
     * the remote value is empty. The keys are read exactly as spelled, "udpate_link" included.
     */
    private fun applyRemoteUpdateConfig() {
        val remoteConfig = RemoteConfig.getInstance(this)


        val linkUpdate = if (TextUtils.isEmpty(remoteConfig.getString("udpate_link"))) {
            resources.getString(R.string.app_udpate_link)
        } else {
            remoteConfig.getString("udpate_link")
        }
        AdPrefs.setUpdateLink(linkUpdate)

        val updateSwitch = if (TextUtils.isEmpty(remoteConfig.getString("update_switch"))) {
            resources.getString(R.string.app_update_switch)
        } else {
            remoteConfig.getString("update_switch")
        }
        AdPrefs.setUpdateSwitch(updateSwitch)

        val versionUpdate = if (TextUtils.isEmpty(remoteConfig.getString("udpate_version"))) {
            resources.getString(R.string.app_udpate_version)
        } else {
            remoteConfig.getString("udpate_version")
        }
        AdPrefs.setUpdateVersion(this, versionUpdate)

        // An empty remote value defaults mediation to "mediation_type_admob", and an empty
        // inter_ads_switch below defaults to "0".
        val mediationType = if (TextUtils.isEmpty(remoteConfig.getString("mediation_type"))) {
            "mediation_type_admob"
        } else {
            remoteConfig.getString("mediation_type")
        }
        AdPrefs.setMediationType(this, mediationType)

        val interSwitch = if (TextUtils.isEmpty(remoteConfig.getString("inter_ads_switch"))) {
            "0"
        } else {
            remoteConfig.getString("inter_ads_switch")
        }
        AdPrefs.setInterAdsSwitch(this, interSwitch)

        //广告控制参数
        if (!TextUtils.isEmpty(remoteConfig.getString("adcontrol"))) {
            // Only a non-empty adcontrol value resets and rebuilds AdConfig's ad positions;
            // otherwise the current AdConfig is left as it is.
            parseAdControl(remoteConfig.getString("adcontrol"))
        }
    }

    /**
     * Seeds the stored server list from the bundled asset only when no list is stored yet. An
     * empty or unparsable result leaves the list empty, and queryServers may fill it later.
     */
    private fun loadVpnIpList() {
        if (VpnService.getLastVpnIpList(this).isEmpty()) {
            AnalyticsReporter.trackEvent("splash_init_ip_list")
            val json = loadDataJson()
            val list = VpnIpModel.parseVpnCountryModels(this, json)
            if (list != null && !list.isEmpty()) {
                AnalyticsReporter.trackEvent("splash_init_ip_list_notnull")
                VpnService.setLastVpnIpList(this, list)
            }
        } else {
            AnalyticsReporter.trackEvent("splash_init_ip_list_not")
        }
    }

    /**
     * Skipped without network; on success the returned string is saved as the real-IP model.
     */
    private fun registerDevice() {
        if (NetworkUtils.isNetworkAvailable(applicationContext)) {
            VpnRestful.registerdeviceInThread(this, object : RegisterCallback {
                override fun responseSuccess(result: String?) {
                    AnalyticsReporter.trackEvent("splash_register_device_success", "key", result!!)
                    VpnService.setRealIpModel(applicationContext, result)
                }
            })
        }
    }

    /**
     * The first two arguments are passed as empty strings. A reply that parses to an empty or null
     * list does not replace the stored one.
     */
    private fun queryServers() {
        VpnRestful.queryServersInThread("", "", applicationContext, object : QueryServersCallback {
            override fun responseSuccess(json: String) {
                AnalyticsReporter.trackEvent("splash_query_servers_success", "key", json)
                val list = VpnIpModel.parseVpnCountryModels(applicationContext, json)
                if (list != null && !list.isEmpty()) {
                    AnalyticsReporter.trackEvent("splash_query_servers_modelnotnull")
                    VpnService.setLastVpnIpList(applicationContext, list)
                }
            }
        })
    }

    /**
     * Switch "2" always opens the mandatory dialog. Switch "1" opens the suggest dialog only when
     * the installed code is lower, for example 12 < 15. Any other value shows the "start" splash
     * ad. With "1" and an up-to-date build, neither a dialog nor an ad is shown.
     */
    private fun showUpgradeOrAd() {
        if (AdPrefs.getUpdateSwitch(this) == "2") {
            Intent()
                .setClass(this, MandatoryUpdateDialog::class.java)
                .apply {
                    startActivity(this)
                }
        } else if (AdPrefs.getUpdateSwitch(this) == "1") {
            if (getVersionCode(this) < Integer.parseInt(AdPrefs.getUpdateVersion(this))) {
                Intent()
                    .setClass(this, SuggestUpgradeDialog::class.java)
                    .apply {
                        startActivity(this)
                    }
            }
        } else {

            showSplashAd("start")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        intent?.let {
            it.data?.let { uri ->
                scheme = "${uri.scheme}"
            }
        }

        // Runs before setContentView, so the stored list is ready before any network call.
        loadVpnIpList()

        setContentView(R.layout.activity_start)

        registerDevice()

        // Runs before startSplashAnimation, so showUpgradeOrAd later reads this launch's update
        // switch and version.
        applyRemoteUpdateConfig()

        appContext = this

        initAds(this)


        // Sizes the cache at one eighth of maxMemory()/1024; a 256 MB heap gives 262144 / 8 =
        // 32768.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        memoryCache = LruCache(maxMemory / 8)

        splashImage = findViewById(R.id.splashId)

        labelImage = findViewById(R.id.label)


        val screenOrientation = resources.configuration.orientation
        this.screenOrientation = screenOrientation
        // Only portrait or landscape decodes a bitmap; in any other orientation splashBitmap stays
        // null and the image is cleared.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT ||
            screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashBitmap = getSplashBitmap(R.mipmap.ic_launcher)
        }

        startButton = findViewById(R.id.startbtn)
        policyTextView = findViewById(R.id.startpage_pricary)
        policyTextView?.text = buildPolicyText()
        policyTextView?.movementMethod = LinkMovementMethod.getInstance()

        // Records that the start page has been accepted, so later launches skip the button and go
        // straight to the animation.
        startButton?.setOnClickListener {

            AdPrefs.setShowStart(appContext, false)
            startSplashAnimation()
            AdPrefs.setStartPageSwitch(this, false)

            AnalyticsReporter.trackEvent("start_click")
        }

        splashImage?.setImageBitmap(splashBitmap)

        mainHandler = Handler(mainLooper)

        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        homeWatcher = HomeWatcherReceiver()
        registerReceiver(homeWatcher, filter)

        AnalyticsReporter.trackEvent("start_pv", "first", AdPrefs.isStartPageSwitchOn(this).toString())

        // First launches wait here for the start button; later ones animate immediately.
        if (!AdPrefs.isShowStart(appContext)) {
            startSplashAnimation()
        }
    }

    /**
     * Stores only when the key is absent, so the first bitmap cached under a key stays.
     */
    fun cacheBitmap(key: String?, bitmap: Bitmap?) {
        if (getCachedBitmap(key) == null) {
            memoryCache.put(key, bitmap)
        }
    }

    fun getCachedBitmap(key: String?): Bitmap? {
        return memoryCache.get(key)
    }

    /**
     * Uses the fixed key "splash" whatever resId is given, so after the first decode every call
     * returns that first bitmap. The screen size is read only on a cache miss.
     */
    fun getSplashBitmap(resId: Int): Bitmap {
        val key = "splash"
        var bitmap = getCachedBitmap(key)
        if (bitmap != null) {
            return bitmap
        }
        val wm = windowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        screenWidth = outMetrics.widthPixels
        screenHeight = outMetrics.heightPixels
        bitmap = decodeSampledBitmap(resources, resId, screenWidth, screenHeight)
        cacheBitmap(key, bitmap)
        return bitmap
    }

    /**
     * The first decode reads only the dimensions into options, the sample size is derived from
     * them, and the second decode loads the scaled bitmap.
     */
    fun decodeSampledBitmap(res: Resources?, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, options)

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(res, resId, options)
    }

    private var homeWatcher: HomeWatcherReceiver? = null
    private var homePressed = false
    private val reasonKey = "reason"
    private val recentAppsKey = "recentapps"
    private val homeKey = "homekey"
    private val lockKey = "lock"
    private val assistKey = "assist"

    /**
     * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate. Only the "homekey" reason changes
     * state; the other reasons are matched and ignored.
     */
    inner class HomeWatcherReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action) {
                val reason = intent.getStringExtra(reasonKey)
                if (homeKey == reason) {

                    homePressed = true
                } else if (recentAppsKey == reason) {

                } else if (lockKey == reason) {

                } else if (assistKey == reason) {

                }
            }
        }
    }

    /**
     * A Back key press returns false without calling super.onKeyDown; every other key is passed
     * on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                false
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver registered in onCreate.
        homeWatcher?.let {
            unregisterReceiver(it)
        }

    }

    override fun finish() {
        super.finish()

    }

    /**
     * Uses longVersionCode on Android P and later, otherwise the int versionCode; returns 0 when
     * the package is not found.
     */
    fun getVersionCode(context: Context): Long {
        var versionCode: Long = 0
        try {
            val packageInfo = context.applicationContext
                .packageManager
                .getPackageInfo(context.packageName, 0)
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.message?.let {
                Log.e("", it)
            }
        }
        return versionCode
    }

    companion object {
        /**
         * Divides only along the shorter side: height when the image is wider than tall, width
         * otherwise. Example: 4000×3000 against 1080×1920 gives round(3000/1920) = round(1.56) =
         * 2. If neither side exceeds the request, the result stays 1.
         */
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {


                inSampleSize = if (width > height) {
                    Math.round(height.toFloat() / reqHeight.toFloat())
                } else {
                    Math.round(width.toFloat() / reqWidth.toFloat())
                }

            }

            return inSampleSize
        }
    }


    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * 获取广告控制配置
     */
    fun parseAdControl(json: String) {
        try {
            // fastjson's getIntValue and getDoubleValue return 0 for missing keys, so absent caps
            // or ratios become 0.
            val jsonObj = JSON.parseObject(json)
            if (AdConfig.adPositionList != null && AdConfig.adPositionList.size > 0) {
                AdConfig.adPositionList.clear()
            }
            // The list is replaced before parsing; if an exception is thrown partway, AdConfig
            // keeps only the positions added before the failure.
            AdConfig.adPositionList = ArrayList()
            if (jsonObj != null) {
                AdConfig.adShowLimitPerDay = jsonObj.getIntValue("adCapShow")
                AdConfig.nativeClickLimitPerDay = jsonObj.getIntValue("adCapClick")
                AdConfig.adExpireMinutes = jsonObj.getIntValue("cache")

                AdConfig.interstitialI1LoadRatio = jsonObj.getDoubleValue("load_i1")
                AdConfig.nativeN1LoadRatio = jsonObj.getDoubleValue("load_n1")
                AdConfig.nativeN2LoadRatio = jsonObj.getDoubleValue("load_n2")

                val positionArray = jsonObj.getJSONArray("position")
                // Only the first element of "position" is read; it must hold objects P1 to P13,
                // each with id, show and click.
                val positions = positionArray.get(0) as JSONObject
                for (posIndex in 1..13) {
                    val posJsonObj = positions.getJSONObject("P$posIndex")
                    val adUnit = AdUnitControl()
                    adUnit.setId("P$posIndex")
                    adUnit.setUnitId(posJsonObj.getString("id"))
                    adUnit.setShowRate(posJsonObj.getString("show"))
                    adUnit.setClickRate(posJsonObj.getString("click"))
                    AdConfig.adPositionList.add(adUnit)
                }
            }

        } catch (ex: Exception) {
            Log.e("adcontrol:", ex.message!!)
        }

    }

    @SuppressLint("NewApi")
    fun loadDataJson(): String {
        try {
            val inputStream = assets.open("data.json")
            val isr = InputStreamReader(inputStream, "UTF-8")
            val br = BufferedReader(isr)
            // Lines are appended without separators, so line breaks in the asset are dropped
            // before decryption.
            var line: String? = br.readLine()
            val sb = StringBuilder()
            while (line != null) {
                sb.append(line)
                line = br.readLine()
            }
            br.close()
            isr.close()
            val jsonstr = sb.toString()
            // The joined asset text is decrypted with DesCrypto, and the plaintext is also written
            // to the error log.
            val result = DesCrypto.desDecrypt(jsonstr, "12345678")
            Log.e("json:", result)
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            // An empty string is returned on any read or decrypt failure and is passed on to
            // parseVpnCountryModels.
            return ""
        }

    }

}
