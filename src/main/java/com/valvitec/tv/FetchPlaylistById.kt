/*
 * Suspends while the activity's apiClient looks up one playlist by id; the result may be null.
 */
package com.valvitec.tv

internal class FetchPlaylistById(private val activity: MainActivity, private val playlistId: String) {
    suspend fun fetch(): Playlist? {
        return activity.apiClient.getPlaylistById(playlistId)
    }
}
