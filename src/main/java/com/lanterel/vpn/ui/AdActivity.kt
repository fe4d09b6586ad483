/*
 * Shows an ad full-screen and finishes itself once the ad is done or skipped. With the isNative
 * extra it shows a cached native ad right away, or closes if none is cached. Otherwise it runs a
 * 6-second progress bar as a timeout while loadInteOrAd fetches the P1 position. A loaded native
 * or interstitial ad cancels the bar and takes over, and if nothing arrives the bar's end closes
 * the screen. The animator is the only shared state, and cancelling it is what stops the timed
 * finish.
 */
package com.lanterel.vpn.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import app.binding.ActivityAdBinding
import com.google.ad.InteShowCallback
import com.google.ad.model.AdPositionModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.lanterel.vpn.ui.base.BaseActivity
import com.lanterel.vpn.ui.base.LoadAdCallback

class AdActivity : BaseActivity() {

    private lateinit var binding: ActivityAdBinding
    private var animator: ObjectAnimator? = null
    override fun getBindingView(): View {
        binding = ActivityAdBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initData() {
        val isNative = intent.getBooleanExtra("isNative", false)
        if (isNative) {
            val nativeAdCache =
                adMobUtils?.cacheNativeAds ?: run { finish(); return }
            val nativeAd = nativeAdCache.fetchCache("CN") ?: run { finish(); return }
            // The fixed ratio 0.5 goes to getProbability in showNativeAd to decide whether the ad
            // can be clicked.
            showNativeAd(0.5, nativeAd)
        } else {
            if (adMobUtils == null) {
                finish()
                return
            }
            animator = ObjectAnimator.ofInt(binding.progressBar, "progress", 0, 100).apply {
                duration = 6000
                addListener(object : Animator.AnimatorListener {
                    // cancel() also ends the animation: only a run to the end leaves here.
                    private var cancelled = false
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        if (!cancelled) finish()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        cancelled = true
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            animator?.start()


            // The interstitial path needs adMobUtils to be non-null; that was checked above
            // before the animation started.
            loadInteOrAd("P1", object : LoadAdCallback() {
                override fun open() {
                    animator?.cancel()
                    finish()
                }

                override fun onLoaded(adPositionModel: AdPositionModel, ad: Any) {
                    if (ad is NativeAd) {
                        animator?.cancel()
                        showNativeAd(adPositionModel.probability, ad)
                    } else if (ad is InterstitialAd) {
                        animator?.cancel()
                        showInteAd("P1", ad)
                    }
                }

                // A failed load leaves the progress bar running, so the screen still closes when
                // the bar reaches the end.
                override fun onLoadFail(e: AdError?) {}
            })
        }
    }

    /**
     * Finishes only once the interstitial is dismissed; the caller has already cancelled the
     * animator, so the timeout cannot close the ad early.
     */
    private fun showInteAd(pos: String, ad: InterstitialAd) {
        adMobUtils?.showInteAds(pos, this, ad,
            object : InteShowCallback() {
                override fun dismiss() {
                    finish()
                }
            })
    }

    /**
     * Swaps the splash and progress bar for the native ad view. Clicks are enabled only when
     * adConfig's getProbability(ratio) returns true, and stay off when adMobUtils or its adConfig
     * is null.
     */
    private fun showNativeAd(ratio: Double, ad: NativeAd) {
        binding.splashImage.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        binding.adView.visibility = View.VISIBLE
        val isClickable = adMobUtils?.adConfig?.getProbability(ratio) ?: false
        binding.adView.setEnabledClick(isClickable)
        binding.adView.setNativeAd(ad)
        // 主动关闭广告
        binding.adView.setOnClickCloseListener {
            finish()
        }
    }
}
