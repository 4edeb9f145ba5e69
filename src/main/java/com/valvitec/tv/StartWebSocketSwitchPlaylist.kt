/*
 * Fetches a playlist by id off the main thread, resets audio and offline state, then downloads it
 * and plays from item 0; a null id clears playback and shows the empty screen.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.switchPlaylist(playlistId: String?) {
	if (playlistId == null) {
		playlist = emptyList()
		cachedPlaylist = null
		isPlayingOffline = false
		lastScheduleKey = null
		withContext(Dispatchers.Main) { showEmptyScreen() }
		return
	}

	// A null result from the fetch returns early and leaves the current state unchanged.
	val newPl = withContext(Dispatchers.IO) {
		apiClient.getPlaylistById(playlistId)
	} ?: return

	// Cleanup existing audio player
	try {
		audioPlayer?.apply {
			stop(); release()
		}
	} catch (_: Exception) {
	}
	audioPlayer = null

	playlist = newPl.items.sortedBy { it.order }
	lastScheduleKey = newPl.id
	isPlayingOffline = false
	offlineManager.clearPlaybackState()

	startDownloadWithProgress(newPl)

	withContext(Dispatchers.Main) {
		playItem(0)
	}
	logger.log("WS", "Switched to playlist: ${newPl.name}")
}
