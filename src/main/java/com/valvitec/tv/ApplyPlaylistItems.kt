/*
 * Sets the playlist to the given items, ascending by their order.
 */
package com.valvitec.tv

internal fun MainActivity.applyPlaylistItems(items: List<PlaylistItem>) {
    playlist = items.sortedBy { it.order }
}
