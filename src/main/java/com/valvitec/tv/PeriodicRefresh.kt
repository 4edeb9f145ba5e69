/*
 * Hides the web view. When media is present, it replaces the activity's playlist with the items
 * sorted by order and plays from the first item.
 */
package com.valvitec.tv

import android.view.View

class PeriodicRefresh(private val activity: MainActivity, private val hasMedia: Boolean, private val screen: ScreenConfig) {
    fun run() {
        // The web view is hidden but keeps its layout space.
        activity.webView.visibility = View.INVISIBLE

        if (hasMedia) {
            // Callers must pass hasMedia as true only when screen.playlist is set, or this line
            // throws.
            val playlist = screen.playlist!!

            activity.playlist = playlist.items.sortedBy { it.order }
            activity.lastScheduleKey = activity.normalizePlaylistId(playlist.id)
            activity.playItem(0)
        }
    }
}
