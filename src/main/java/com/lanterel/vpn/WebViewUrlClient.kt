/*
 * Loads every requested link in the same web view and reports it handled.
 */
package com.lanterel.vpn

import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewUrlClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }

}
