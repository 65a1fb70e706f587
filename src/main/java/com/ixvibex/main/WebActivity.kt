/*
 * Screen that shows a web page in a WebView. The URL and title come from the intent extras "url"
 * and "title", and a missing extra is skipped.
 */
package com.ixvibex.main

import android.os.Bundle
import android.webkit.WebSettings

import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : ImmersionAppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?){

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        intent.getStringExtra("url")?.let {
            webview.loadUrl(it)
        }
        intent.getStringExtra("title")?.let {
            tv_title.text=it
        }

        webview.settings.run {

            webview.settings.javaScriptEnabled = true
            webview.settings.useWideViewPort = true
            webview.settings.loadWithOverviewMode = true
            webview.settings.setSupportZoom(true)
            webview.settings.builtInZoomControls = true
            // Pinch zoom still works, but no on-screen zoom buttons are drawn.
            webview.settings.displayZoomControls = false
            // Uses a cached copy whenever one exists, even an expired one, and falls back to the
            // network otherwise.
            webview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webview.settings.setAllowFileAccess(true)
            webview.settings.javaScriptCanOpenWindowsAutomatically = true
            webview.settings.loadsImagesAutomatically = true

            // Inside run the receiver is the WebSettings, so this sets the page's default text
            // encoding.
            defaultTextEncodingName ="utf-8"
        }
    }
}
