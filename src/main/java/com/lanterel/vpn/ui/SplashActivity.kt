/*
 * Runs the launch screen. It shows a legal notice with two tappable links and a start button, and
 * it counts taps on the splash image. initData sets up attribution, seeds the VPN IP list from a
 * bundled asset when none is saved, and registers the device. It then either waits for the start
 * button or calls startAnim at once. startAnim checks the update switch, then races a progress-bar
 * timer against loading the "P0" ad; whichever finishes first leads to the main screen, and the
 * shared animator field is cancelled by ad callbacks so the timer does not navigate a second time.
 */
package com.lanterel.vpn.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import analytics.AnalyticsReporter
import app.binding.ActivityStartBinding
import app.core.AdPrefs
import com.google.ad.InteShowCallback
import com.google.ad.model.AdPositionModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.lanterel.vpn.VpnApplication
import com.lanterel.vpn.WebViewActivity
import com.lanterel.vpn.model.VpnIpModel
import com.lanterel.vpn.restful.ApiEncrypt
import com.lanterel.vpn.restful.VpnRestful
import com.lanterel.vpn.service.VpnService
import com.lanterel.vpn.ui.base.BaseActivity
import com.lanterel.vpn.ui.base.LoadAdCallback
import com.lanterel.vpn.update.MandatoryUpdateDialog
import com.lanterel.vpn.update.SuggestUpgradeDialog
import com.minidev.vpn.R
import crypto.DesCrypto
import callback.RegisterCallback
import attribution.AttributionConfig
import attribution.AttributionTracker
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException

/**
 * 开屏
 */
class SplashActivity : BaseActivity() {

    /**
     * Null until startAnim gets past its update checks; ad callbacks cancel it through the safe
     * call, so they do nothing if it was never created.
     */
    private var animator: ObjectAnimator? = null
    /**
     * Assigned in getBindingView; startAnim, showNativeAd and onDestroy read it, and reading it
     * before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityStartBinding
    /**
     * Never reset, so the fifth tap and every tap after it call debugMode(true) again.
     */
    private var clickCount = 0

    /**
     * Joins the four strings with single spaces, so if rights1 is 10 characters long, rights2
     * starts at index 11; only the second and fourth pieces become links.
     */
    private fun createRightsText(): SpannableStringBuilder {
        val rights1 = getString(R.string.about_rights_1)
        val rights2 = getString(R.string.about_rights_2)
        val rights3 = getString(R.string.about_rights_3)
        val rights4 = getString(R.string.about_rights_4)
        val text = "$rights1 $rights2 $rights3 $rights4"
        val ssb = SpannableStringBuilder(text)

        // indexOf returns the first match, so if rights1 contains the same text as rights2, the
        // link covers that earlier copy instead.
        val privacyStartIndex = text.indexOf(rights2)
        val privacyEndIndex = privacyStartIndex + rights2.length
        // Colours the range with btn_pressed and underlines it; a tap calls onPrivacyClick.
        ssb.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.btn_pressed)
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                onPrivacyClick(widget)
            }
        }, privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Same search rule as above: the first occurrence of rights4 in the joined text gets the
        // terms link.
        val termsStartIndex = text.indexOf(rights4)
        val termsEndIndex = termsStartIndex + rights4.length
        ssb.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.btn_pressed)
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                onTermsClick(widget)
            }
        }, termsStartIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return ssb
    }

    override fun getBindingView(): View {
        val vBinding = ActivityStartBinding.inflate(layoutInflater)
        vBinding.splashImage.setOnClickListener {
            // The check is strictly greater than 4, so debug mode turns on at the fifth tap.
            clickCount++
            if (clickCount > 4) {
                VpnApplication.debugMode(true)
            }
        }
        vBinding.startPageText.apply {
            text = createRightsText()
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
            movementMethod = LinkMovementMethod.getInstance()
        }
        vBinding.startButton.setOnClickListener {
            // Clearing the show-start flag makes initData skip the button and call startAnim
            // directly on later launches.
            AdPrefs.setShowStart(this, false)
            startAnim()
            AdPrefs.setStartPageSwitch(this, false)
            AnalyticsReporter.trackEvent("start_click")
        }
        binding = vBinding
        return vBinding.root
    }

    override fun initData() {
        initSingular() //最先初始化
        initIpList()
        registerDevice()
        // Sends the start-page switch as "true" or "false", read before the start button can clear
        // it.
        AnalyticsReporter.trackEvent("start_pv", "first", AdPrefs.isStartPageSwitchOn(this).toString())
        if (!AdPrefs.isShowStart(this)) {
            startAnim()
        }
        // Runs only when adMobUtils is non-null and is independent of the "P0" ad that startAnim
        // loads.
        adMobUtils?.cacheNativeAd("P10")
    }

    /**
     * Reads data.json only when no list is saved; a null or empty parse result stores nothing, so
     * the next launch tries again.
     */
    private fun initIpList() {
        val ipList = VpnService.getLastVpnIpList(this)
        if (ipList.isEmpty()) { //第一次没有,解析内置文件数据
            AnalyticsReporter.trackEvent("splash_init_ip_list")
            // readJson returns an empty string on any failure, and that string is passed to the
            // parser.
            val data: String = readJson(true, "data.json")
            val list = VpnIpModel.parseVpnCountryModels(this, data)
            if (list != null && !list.isEmpty()) {
                AnalyticsReporter.trackEvent("splash_init_ip_list_notnull")
                VpnService.setLastVpnIpList(this, list)
            }
        } else {
            AnalyticsReporter.trackEvent("splash_init_ip_list_not")
        }
    }

    private fun initSingular() {
        // Both credentials are kept encrypted in the source and decrypted by ApiEncrypt on each
        // launch before AttributionTracker.init receives them.
        val apiKey = ApiEncrypt().decrypt("2101c26ed720e427dc03fe3045e78593a363d57c970f7c54414789b3e508b68f17d7157b")
        val secret = ApiEncrypt().decrypt("ec9fe8ea54b49c1251fbd715817c80ae314bf28aebab0f8a4279b4928e948db1279ff40a687cb02ee72138181083d207")
        AttributionTracker.init(
            this, AttributionConfig(
                apiKey,
                secret
            )
        )
    }

    private fun registerDevice() {
        VpnRestful.registerdeviceInThread(this, object : RegisterCallback {
            override fun responseFailed(error: String?) {
                AnalyticsReporter.trackEvent("splash_register_device_failed", "key", error!!)
            }

            override fun responseSuccess(realIp: String?) {
                AnalyticsReporter.trackEvent("splash_register_device_success", "key", realIp!!)
                // Uses applicationContext rather than the activity to store the address reported
                // on success.
                VpnService.setRealIpModel(applicationContext, realIp)
            }
        })
    }

    private fun showInteAd(adCode: String, interstitialAd: InterstitialAd) {
        // The activity finishes only when the interstitial is dismissed.
        adMobUtils?.showInteAds(adCode, this, interstitialAd, object : InteShowCallback() {
            override fun dismiss() {
                toMainActivity()
            }
        })
    }

    private fun showNativeAd(
        adPositionModel: AdPositionModel,
        nativeAd: NativeAd
    ) {
        binding.apply {
            label.visibility = View.GONE
            progressBar.visibility = View.GONE
            splashImage.visibility = View.GONE
            adView.visibility = View.VISIBLE
            // Clicks are enabled according to the configured probability for this position, and
            // stay disabled when adMobUtils or its config is null.
            adView.setEnabledClick(
                adMobUtils?.adConfig?.getProbability(adPositionModel.enabledNativeClick)
                    ?: false)
            adView.setNativeAd(nativeAd)
            // The close control is the way out of a native ad, because the timer was already
            // cancelled.
            adView.setOnClickCloseListener {
                toMainActivity()
            }
        }
    }

    private fun startAnim() {
        binding.startButton.visibility = View.GONE
        binding.startPageText.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        // The mandatory check comes first, so a switch value containing both "2" and "1" opens the
        // mandatory dialog. Both branches return before the timer and ad load start: the mandatory
        // dialog leaves the splash on its progress bar, the suggestion opens over the main screen.
        when {
            AdPrefs.getUpdateSwitch(this)!!.contains("2") -> {
                startActivity(Intent().apply {
                    setClass(this@SplashActivity, MandatoryUpdateDialog::class.java)
                })
                return
            }

            AdPrefs.getUpdateSwitch(this)!!.contains("1") -> {
                toMainActivity()
                startActivity(Intent().apply {
                    setClass(this@SplashActivity, SuggestUpgradeDialog::class.java)
                })
                return
            }
        }
        // Animates the bar's progress property from 0 to 100, so a full bar marks the end of the
        // wait.
        animator = ObjectAnimator.ofInt(binding.progressBar, "progress", 0, 100)
        animator?.apply {
            // The ad request timeout sets the wait; it is 5000 ms when adMobUtils or its config is
            // null.
            duration = adMobUtils?.adConfig?.adRequestTimeout ?: 5000L
            addListener(object : Animator.AnimatorListener {
                // cancel() also ends the animation: only a run to the end leaves here.
                private var cancelled = false
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (!cancelled) toMainActivity()
                }

                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }?.start()
        // Without adMobUtils only the timer runs, and its end opens the main screen.
        if (adMobUtils != null) {
            loadInteOrAd("P0", object : LoadAdCallback() {
                override fun onLoaded(adPositionModel: AdPositionModel, ad: Any) {
                    // Any other ad type is ignored, so the timer keeps running and decides.
                    when (ad) {
                        is NativeAd -> {
                            // The timer is cancelled before the ad is shown; otherwise
                            // onAnimationEnd would finish the activity under the ad.
                            animator?.cancel()
                            showNativeAd(adPositionModel, ad)
                        }

                        is InterstitialAd -> {
                            animator?.cancel()
                            showInteAd("P0", ad)
                        }

                    }
                }

                // Nothing happens on failure, so the running timer still ends and navigates.
                override fun onLoadFail(error: AdError?) {
                }

                // The timer is cancelled here as well, so that only this callback opens the main
                // screen.
                override fun open() {
                    animator?.cancel()
                    toMainActivity()
                }
            })
        }
    }

    override fun onDestroy() {
        // Releases the native ad and empties the ad container before the base class tears down.
        binding.adView.apply {
            destroyNativeAd()
            removeAllViews()
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns false without calling super, so the base class's back-key handling is not
        // started from this key press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun toMainActivity() {
        // The shared base-class navigation runs first; finish then removes the splash from the
        // back stack.
        toMainActivity(this)
        finish()
    }

    /**
     * 点击自定义链接
     */
    fun onPrivacyClick(v: View) {
        // Opens the privacy URL inside the app's WebViewActivity, titled with the privacy string.
        WebViewActivity.start(
            v.context,
            getString(R.string.privacy_url),
            R.string.privacy
        )
    }

    /**
     * 点击自定义链接
     */
    fun onTermsClick(v: View) {
        // Opens the terms URL in an outside viewer; when no app can handle it, the exception is
        // swallowed and the tap does nothing.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url)))
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    /**
     * 读取文件里面的json数据
     *
     * @param fileName 资产目录下的文件
     * @return Json串
     */
    @SuppressLint("NewApi")
    fun readJson(encrypted: Boolean, fileName: String): String {
        // Stays empty when any step fails, because every exception is caught below.
        var result = ""
        try {
            val inputReader = InputStreamReader(assets.open(fileName), "UTF-8")
            val bufReader = BufferedReader(inputReader)
            var line: String?
            val stringBuilder = StringBuilder()
            // readLine drops line breaks, so the file's lines are joined into one continuous
            // string before decryption.
            while ((bufReader.readLine().also { line = it }) != null) {
                stringBuilder.append(line)
            }
            bufReader.close()
            inputReader.close()
            // When encrypted is true, the whole joined text is decrypted by DesCrypto with the
            // literal key given here; otherwise the text is returned as read.
            result = if (encrypted) DesCrypto.desDecrypt(stringBuilder.toString(), "12345678")
            else stringBuilder.toString()
            Log.e("json:", result)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }


}
