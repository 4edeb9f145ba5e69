package com.valvitec.tv

/**
 * Сохранённое состояние воспроизведения плейлиста.
 */
data class PlaybackState(
    val playlistId: String,
    val playlistName: String,
    val currentIndex: Int,
    val items: List<PlaybackStateItem>,
    val savedAt: Long
)
