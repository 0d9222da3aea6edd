/*
 * Shows one web page whose title and address come from the starting intent's extras.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.torrora.android.sdk.network.ApiRequest

/** Shows a web page; a path without a scheme is taken from the SDK's server. */
class HWWebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url") ?: ""
        // A value starting with "http" (which also covers https) is loaded as given; anything else
        // is appended to the server base URL. For example, "/v1/page/help" becomes baseUrl +
        // "/v1/page/help", and a missing url loads the base URL itself.
        setContentView(WebView(this).apply { loadUrl(if (url.startsWith("http")) url else ApiRequest.baseUrl + url) })
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, title: String, url: String) =
            activity.startActivity(Intent(activity, HWWebViewActivity::class.java).putExtra("title", title).putExtra("url", url))
    }
}
