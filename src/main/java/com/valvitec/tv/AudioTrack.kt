/*
 * Immutable audio track record holding a playable URL, an optional artist and an integer duration.
 */
package com.valvitec.tv

data class AudioTrack(
    val id: String,
    val title: String,
    val artist: String?,
    val url: String,
    val duration: Int
)
