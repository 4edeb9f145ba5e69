/*
 * Logs each WebView loading progress update at debug level, without affecting the page.
 */
package com.valvitec.tv

import android.util.Log
import android.webkit.WebChromeClient

class MainChromeClient : WebChromeClient() {
	override fun onProgressChanged(
		view: android.webkit.WebView?,
		newProgress: Int,
	) {
		Log.d("WebView", "Progress: $newProgress% for ${view?.url}")
	}
}
