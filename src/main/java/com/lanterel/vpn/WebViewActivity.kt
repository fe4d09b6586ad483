/*
 * Shows a web page with a close button and yes/no buttons that record an event-sending consent
 * flag before finishing. start packs the URL and options into the intent, onCreate reads them
 * back, and the chrome client shows load progress and reveals the close button once loading
 * completes. Back presses walk the page history unless the intent asked to finish at once.
 */
package com.lanterel.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar

import androidx.annotation.StringRes

import com.minidev.vpn.R

import app.core.AdPrefs

class WebViewActivity : Activity() {
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var finishOnBackPressed = false
    private var closeButton: Button? = null
    private var noButton: Button? = null
    private var yesButton: Button? = null
    override fun onBackPressed() {
        // Finishes when the intent asked for it or the page has no history; otherwise steps back
        // one page.
        if (finishOnBackPressed || !webView!!.canGoBack()) {
            super.onBackPressed()
        } else {
            webView!!.goBack()
        }
    }
    

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        webView = findViewById<WebView>(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
        val closeBtn = requireViewById<Button>(R.id.close)
        this.closeButton = closeBtn
        // All three buttons finish the activity; only yes and no also store the consent value.
        closeBtn.setOnClickListener { view -> closeActivity(this, view) }

        val noBtn = requireViewById<Button>(R.id.no)
        this.noButton = noBtn
        noBtn.setOnClickListener { v -> declineAndClose(this, v) }

        val yesBtn = requireViewById<Button>(R.id.yes)
        this.yesButton = yesBtn
        yesBtn.setOnClickListener { v -> acceptAndClose(this, v) }
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.builtInZoomControls = true
        // Images are held back until the page reaches 100 percent, then loaded in one go.
        webView!!.settings.blockNetworkImage = true
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                // At 100 the progress bar hides and the close button shows; any lower value shows
                // the bar with that progress.
                if (progress == 100) {
                    progressBar!!.visibility = View.GONE
                    webView!!.settings.blockNetworkImage = false
                    closeButton!!.visibility = View.VISIBLE
                } else {
                    progressBar!!.visibility = View.VISIBLE
                    progressBar!!.progress = progress
                }
            }
        }
        // Keeps followed links inside this web view.
        webView!!.webViewClient = WebViewUrlClient()
        // Without the web_url extra nothing is loaded and the view stays empty.
        if (intent.hasExtra("web_url")) {
            val url = intent.getStringExtra("web_url")
            webView!!.loadUrl(url!!)
        }
        finishOnBackPressed = intent.getBooleanExtra("finish_on_back_pressed", false)
        val ua = webView!!.settings.userAgentString
        // Appends a fixed suffix to the default user agent string.
        webView!!.settings.userAgentString = ua + "QRCode"
    }


    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            // Destroyed and cleared so no later call reaches the released view.
            webView!!.destroy()
            webView = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }




    companion object{
        /**
         * The extra keys here must match the ones onCreate reads; finishOnBackPressed defaults to
         * false.
         */
        fun start(context: Context, url: String?, @StringRes title: Int, finishOnBackPressed: Boolean = false) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("web_url", url)
            intent.putExtra("title_resource_id", title)
            intent.putExtra("finish_on_back_pressed", finishOnBackPressed)
            context.startActivity(intent)
        }
        private fun closeActivity(activity: WebViewActivity, v: View) {
            activity.finish()
        }

        private fun declineAndClose(activity: WebViewActivity, v: View) {
            // False is stored when the user declines, true in acceptAndClose below.
            AdPrefs.setGdprCanSendEvent(activity, false)
            activity.finish()
        }

        private fun acceptAndClose(activity: WebViewActivity, v: View) {
            AdPrefs.setGdprCanSendEvent(activity, true) 
            activity.finish()
        } 
    }




}
