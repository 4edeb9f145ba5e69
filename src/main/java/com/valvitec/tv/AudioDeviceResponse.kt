package com.valvitec.tv

/**
 * The server's audio settings for one screen: visualizer effect, volume in percent and its tracks.
 */
data class AudioDeviceResponse(
    val visualEffect: String,
    val volume: Int,
    val tracks: List<AudioTrack>
)
