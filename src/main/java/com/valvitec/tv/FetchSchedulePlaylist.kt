/*
 * Loads a playlist by its id on Dispatchers.IO, passing a null from getPlaylistById straight back
 * to the caller.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.fetchSchedulePlaylist(activeSchedulePlaylistId: String): Playlist? =
	withContext(Dispatchers.IO) { apiClient.getPlaylistById(activeSchedulePlaylistId) }
