/*
 * Creates a WebView for a tool page, turns on JavaScript and DOM storage with wide-viewport
 * layout, and starts loading the given URL. Load progress from the chrome client is written into
 * the shared progress state, and the new view is published through the shared reference so other
 * code can reach it.
 */
package com.ralmevio.community.ui.square

import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

internal class ToolWebViewFactory(
    private val url: String,
    private val progress: MutableState<Int>,
    private val webRef: MutableState<WebView?>,
) : (Context) -> WebView {
    override fun invoke(c: Context): WebView {
        return WebView(c).also { wv ->
            wv.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
            }
            wv.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
            wv.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Progress values run from 0 to 100, the range the fraction helper divides by.
                    progress.value = newProgress
                }
            }
            wv.loadUrl(url)
            // Set after loadUrl, so the reference is filled only once the view is configured and
            // loading.
            webRef.value = wv
        }
    }
}
