/*
 * Drives the activity's playlist from player events: an ended item is reported and followed by the
 * next one, a ready state cancels any pending stuck-video timeout, and errors either retry a
 * streaming item with a refreshed CDN URL or move on. The error counter, current index, handler
 * and pending runnable it uses all live on the activity and are changed in place.
 */
package com.valvitec.tv

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerListener(private val activity: MainActivity) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // A clean end resets the error streak before advancing, so the next error log starts
            // counting from 1 again.
            Player.STATE_ENDED -> { activity.reportPlayEnd(); activity.consecutiveErrors = 0; activity.playNext() }
            Player.STATE_READY -> { activity.stuckTimeoutRunnable?.let { activity.handler.removeCallbacks(it) }; activity.stuckTimeoutRunnable = null }
        }
    }
    override fun onPlayerError(error: PlaybackException) {
        activity.consecutiveErrors++
        val errMsg = (error.message ?: "") + " | " + (error.cause?.message ?: "")
        activity.logger.e("PLAYER", "Error ${activity.consecutiveErrors}/${activity.maxConsecutiveErrors}: $errMsg")
        // Only HLS (.m3u8) and DASH (.mpd) URLs take the refresh path. The bounds checks stop an
        // empty playlist or an out-of-range index from throwing here.
        if (activity.playlist.isNotEmpty() && activity.currentIndex < activity.playlist.size &&
            (activity.playlist[activity.currentIndex].content.url.endsWith(".m3u8") || activity.playlist[activity.currentIndex].content.url.endsWith(".mpd"))) {
            // Streaming source: try a fresh CDN URL, skip if none arrives within 5 s
            val item = activity.playlist[activity.currentIndex]
            // The handler fallback sets this flag and the coroutine reads it. Once it is true, the
            // refresh result is ignored.
            var skipped = false
            val skipRunnable = Runnable { skipped = true; activity.playNext() }
            activity.handler.postDelayed(skipRunnable, 5000)
            activity.scope.launch {
                val freshUrl = withContext(Dispatchers.IO) { activity.refreshCdnUrl(item) }
                // An answer that comes after the fallback skip has moved on is dropped.
                if (skipped) return@launch
                // Cancels the 5 s fallback so it can't advance a second time after the result is
                // handled.
                activity.handler.removeCallbacks(skipRunnable)
                // A null URL or an unchanged URL counts as a failed refresh.
                if (freshUrl != null && freshUrl != item.content.url) {
                    activity.logger.w("PLAYER", "CDN refreshed, retrying")
                    withContext(Dispatchers.Main) { activity.applyFreshUrl(item, freshUrl) }
                } else {
                    activity.logger.w("PLAYER", "CDN refresh failed, skipping")
                    withContext(Dispatchers.Main) { activity.playNext() }
                }
            }
            return
        }
        // Non-streaming errors reset the count and advance after 500 ms. The streaming path above
        // leaves the count growing instead.
        activity.consecutiveErrors = 0; activity.handler.postDelayed({ activity.playNext() }, 500)
    }
}
