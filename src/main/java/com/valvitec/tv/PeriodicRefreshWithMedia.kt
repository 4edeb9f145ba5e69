/*
 * Hides the web view and, when media is present, loads the screen's playlist in ascending item
 * order, records its id and plays from the first item.
 */
package com.valvitec.tv

import android.view.View

fun periodicRefreshWithMedia(activity: MainActivity, hasMedia: Boolean, screen: ScreenConfig) {
    activity.webView.visibility = View.GONE
    if (hasMedia) {
        // Requires screen.playlist to be non-null whenever hasMedia is true, or !! throws.
        activity.playlist = screen.playlist!!.items.sortedBy { it.order }
        activity.lastScheduleKey = screen.playlist?.id
        activity.playItem(0)
    }
}
