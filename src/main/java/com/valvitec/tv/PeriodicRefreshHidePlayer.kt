/*
 * Hides only the video player and image views, leaving the web, visualizer and status views as
 * they are.
 */
package com.valvitec.tv

import android.view.View

fun periodicRefreshHidePlayer(activity: MainActivity) {
    activity.playerView.visibility = View.GONE
    activity.imageView.visibility  = View.GONE
}
