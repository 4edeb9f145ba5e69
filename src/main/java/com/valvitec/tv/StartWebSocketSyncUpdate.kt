/*
 * Plays the fetched sync index only when plId matches the current playlist and the index differs.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.syncUpdate(plId: String) {
	val sync = withContext(Dispatchers.IO) { apiClient.getSyncPosition(plId) }
	if (sync != null && lastScheduleKey == plId && sync.itemIndex != currentIndex) {
		withContext(Dispatchers.Main) {
			playItem(sync.itemIndex)
		}
	}
}
