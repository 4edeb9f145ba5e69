/*
 * Pulls audio device state on the IO dispatcher and applies it to the activity, switching to the
 * main dispatcher for visualizer and playback changes.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AudioUpdateSuspendLambda(
    private val activity: MainActivity,
    private val sid: String
) {
    suspend fun execute() {
        // A null result ends the update with nothing changed.
        val data = withContext(Dispatchers.IO) {
            fetchAudioDevice(activity, sid)
        } ?: return

        if (data.visualEffect.isNotEmpty() && data.visualEffect != activity.currentVisualEffect) {
            activity.currentVisualEffect = data.visualEffect
            withContext(Dispatchers.Main) {
                audioUpdateVisualizer(activity)
            }
        }

        if (data.tracks.isEmpty()) return

        activity.audioTracks = data.tracks
        // Divides by 100, so 75 becomes 0.75f.
        activity.audioVolume = data.volume / 100f

        val player = activity.audioPlayer
        // Restarts only when no player exists or it has stopped, so a track that is playing is not
        // interrupted.
        if (player == null || !player.isPlaying) {
            withContext(Dispatchers.Main) {
                audioUpdateRestart(activity)
            }
        }
    }
}
