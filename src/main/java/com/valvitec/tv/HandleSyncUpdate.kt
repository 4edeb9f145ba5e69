package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Jumps to the server's item when the playlist is still the active one and the index differs.
internal suspend fun MainActivity.handleSyncUpdate(plId: String) {
    val syncPos = withContext(Dispatchers.IO) { apiClient.getSyncPosition(plId) }
    // Checked after the fetch returns, so a playlist switched during the request discards this
    // stale position.
    if (syncPos != null && lastScheduleKey == plId) {
        val serverIndex = syncPos.itemIndex
        if (serverIndex != currentIndex) {
            withContext(Dispatchers.Main) {
                playItem(serverIndex)
            }
        }
    }
}
