/*
 * Logs page completion, load errors and HTTP error statuses from a WebView under the WebView tag,
 * and lets every navigation load in place.
 */
package com.valvitec.tv

import android.util.Log
import android.webkit.WebViewClient

class MainWebViewClient : WebViewClient() {
	override fun onPageFinished(
		view: android.webkit.WebView?,
		url: String?,
	) {
		Log.d("WebView", "Page finished: $url")
	}
	override fun onReceivedError(
		view: android.webkit.WebView?,
		errorCode: Int,
		description: String?,
		failingUrl: String?,
	) {
		Log.e("WebView", "Error $errorCode: $description at $failingUrl")
	}
	override fun onReceivedHttpError(
		view: android.webkit.WebView?,
		request: android.webkit.WebResourceRequest?,
		errorResponse: android.webkit.WebResourceResponse?,
	) {
		Log.e("WebView", "HTTP ${errorResponse?.statusCode} for ${request?.url}")
	}
	/**
	 * Returning false lets the WebView load each URL itself, so links open inside it rather than
	 * being handed elsewhere.
	 */
	override fun shouldOverrideUrlLoading(
		view: android.webkit.WebView?,
		request: android.webkit.WebResourceRequest?,
	): Boolean = false // allow all navigation
}
