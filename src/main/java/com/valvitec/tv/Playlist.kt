/*
 * Bundles a playlist's id and name with its list of items.
 */
package com.valvitec.tv

data class Playlist(
    val id: String,
    val name: String,
    val items: List<PlaylistItem>
)
