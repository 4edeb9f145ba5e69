/*
 * Returns a new list ordered by each item's order and leaves the playlist as is.
 */
package com.valvitec.tv

internal fun MainActivity.sortedPlaylistItems(): List<PlaylistItem> {
    return playlist.sortedBy { it.order }
}
