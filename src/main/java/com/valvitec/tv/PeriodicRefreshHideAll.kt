/*
 * Clears the screen by hiding every content, progress and status view, then starts playback again
 * from the first playlist item.
 */
package com.valvitec.tv

import android.view.View

fun periodicRefreshHideAll(activity: MainActivity) {
    activity.playerView.visibility = View.GONE
    activity.imageView.visibility  = View.GONE
    activity.webView.visibility    = View.GONE
    activity.visualizerView?.visibility = View.GONE
    activity.emptyView.visibility  = View.GONE
    activity.progressBar.visibility = View.GONE
    activity.statusText.visibility  = View.GONE
    // Runs only after every view is hidden, so playback of index 0 starts from a blank screen.
    activity.playItem(0)
}
