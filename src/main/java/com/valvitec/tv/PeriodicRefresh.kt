package com.valvitec.tv

class PeriodicRefresh(private val activity: MainActivity, private val hasMedia: Boolean, private val screen: ScreenConfig) {
    fun run() {
        // 4 is View.INVISIBLE: the web view is hidden but keeps its layout space.
        activity.webView.visibility = 4

        if (hasMedia) {
            val playlist = screen.playlist!!

            // Items are sorted by order, so playback starts at the lowest.
            activity.playlist = playlist.items.sortedBy { it.order }
            val se = screen.playlist
            activity.lastScheduleKey = activity.normalizePlaylistId(se?.id)
            activity.playItem(0)
        }
    }
}
