package com.valvitec.tv

/**
 * Один контент-пункт плейлиста в сохранённом состоянии.
 */
data class PlaybackStateItem(
    val contentId: String,
    val type: String,
    val url: String,
    val localPath: String,
    val title: String,
    val duration: Int
)
