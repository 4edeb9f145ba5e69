/*
 * Syncs the playlist through the offline manager against the activity's server URL.
 */
package com.valvitec.tv

class CachedPlaylistSync(private val activity: MainActivity, private val plist: Playlist) {
    suspend fun sync() = activity.offlineManager.syncPlaylist(plist, activity.getServerUrl(), null)
}
