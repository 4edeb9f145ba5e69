/*
 * Replaces the activity's playlist with the new items sorted by ascending order.
 */
package com.valvitec.tv

internal fun MainActivity.applyNewPlaylistItems(newItems: List<PlaylistItem>) {
    playlist = newItems.sortedBy { it.order }
}
