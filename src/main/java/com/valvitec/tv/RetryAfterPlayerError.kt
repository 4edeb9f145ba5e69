package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Retry the current item after a player error by calling the cdn-refresh
 * endpoint. If the CDN returns a fresh URL, retry that URL directly. Otherwise
 * skip.
 */
internal suspend fun MainActivity.retryAfterPlayerError(
	skipRunnable: Runnable,
	item: PlaylistItem,
) {
	val freshUrl =
		withContext(Dispatchers.IO) {
			apiClient.refreshCdnUrl(item.contentId, currentDeviceToken ?: "")
		}

	// The pending skip is cancelled only after the refresh call returns, so it stays armed
	// meanwhile. An answer that comes after the skip has moved to another item is dropped.
	if (playlist.getOrNull(currentIndex) !== item) return
	handler.removeCallbacks(skipRunnable)

	// An unchanged URL would fail again, so it is treated like no URL.
	if (freshUrl != null && freshUrl != item.content.url) {
		logger.w("PLAYER", "CDN refreshed, retrying")
		withContext(Dispatchers.Main) {
			// Storing the URL on the item makes later plays use it.
			item.content.url = freshUrl
			consecutiveErrors = 0
			safePlayVideo(freshUrl)
		}
	} else {
		logger.w("PLAYER", "CDN refresh failed, skipping")
		withContext(Dispatchers.Main) {
			consecutiveErrors = 0
			playNext()
		}
	}
}
