/*
 * Switches the activity's playlist: a null id clears playback state and shows the empty screen;
 * otherwise the playlist is fetched on IO, the old player released, items sorted by order and
 * downloaded, and playback started at index 0.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwitchPlaylistSuspendLambda(
    private val playlistId: String?,
    private val activity: MainActivity
) {
    suspend fun execute() {
        if (playlistId == null) {
            activity.playlist = emptyList()
            activity.cachedPlaylist = null
            activity.isPlayingOffline = false
            activity.lastScheduleKey = null
            withContext(Dispatchers.Main) { activity.showEmptyScreen() }
            return
        }

        // A null fetch result leaves the current playlist and player untouched.
        val playlist = withContext(Dispatchers.IO) { activity.apiClient.getPlaylistById(playlistId) } ?: return

        activity.audioPlayer?.let {
            // Errors while stopping or releasing are ignored so the switch goes on.
            try { it.stop(); it.release() } catch (_: Exception) {}
        }
        activity.audioPlayer = null

        activity.playlist = playlist.items.sortedBy { it.order }
        activity.lastScheduleKey = playlist.id
        activity.isPlayingOffline = false
        activity.startDownloadWithProgress(playlist)
        withContext(Dispatchers.Main) { activity.playItem(0) }
        activity.logger.log("WS", "Switched to playlist: ${playlist.name}")
    }
}
