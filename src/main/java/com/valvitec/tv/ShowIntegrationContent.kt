/*
 * Stops playback, hides the player and image views, and shows the integration HTML in the web
 * view.
 */
package com.valvitec.tv

import android.view.View

internal class ShowIntegrationContent(private val activity: MainActivity, private val content: IntegrationContentResponse) {
    fun show() {
        activity.player?.stop()
        activity.playerView.visibility = View.GONE
        activity.imageView.visibility = View.GONE
        activity.webView.visibility = View.VISIBLE
        // Relative links in the HTML resolve against the server URL.
        activity.webView.loadDataWithBaseURL(activity.getServerUrl(), content.html, "text/html", "UTF-8", null)
    }
}
