/*
 * Fetches a playlist from the activity's API client by the id currently held in a shared mutable
 * reference.
 */
package com.valvitec.tv

import kotlin.jvm.internal.Ref

suspend fun fetchPlaylist(activity: MainActivity, activePlaylistId: Ref.ObjectRef<String>): Playlist? {
    return activity.apiClient.getPlaylistById(activePlaylistId.element)
}
