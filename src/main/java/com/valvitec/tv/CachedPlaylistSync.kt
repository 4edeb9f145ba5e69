package com.valvitec.tv

// Extracted from startBackgroundCache
class CachedPlaylistSync(private val activity: MainActivity, private val plist: Playlist) {
    /**
     * Reads the server URL at each sync call, not at construction.
     */
    suspend fun sync() = activity.offlineManager.syncPlaylist(plist, activity.getServerUrl(), null)
}
