/*
 * Drives audio visualization and track advancing from ExoPlayer state callbacks, sharing
 * androidVisualizer and audioIndex with MainActivity. A ready state with a nonzero audio session
 * releases any previous Visualizer, binds a new one to that session and starts the activity's
 * visualizer thread with the chosen effect. A finished track or a player error detaches this
 * listener and moves audioIndex forward by one before calling startNextAudioTrack; for errors this
 * happens only after a three-second delay.
 */
package com.valvitec.tv

import android.media.audiofx.Visualizer

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class AudioTrackListener(private val player: ExoPlayer, private val activity: MainActivity, private val effectToUse: String) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) {
            try {
                val sessionId = player.audioSessionId
                // A session id of 0 gets no Visualizer, but the visualizer thread is still
                // started.
                if (sessionId != 0) {
                    // A new ready state (after buffering or a seek) replaces the track's Visualizer.
                    activity.androidVisualizer?.release()
                    activity.androidVisualizer = Visualizer(sessionId)
                    val visualizer = activity.androidVisualizer!!
                    val range = Visualizer.getCaptureSizeRange()
                    // getCaptureSizeRange returns the minimum and maximum sizes, so index 1
                    // selects the largest capture size.
                    visualizer.setCaptureSize(range[1])
                    visualizer.setEnabled(true)
                    activity.startVisualizerThread(effectToUse)
                    activity.logger.d("AUDIO", "Visualizer started, session=" + sessionId + ", effect=" + effectToUse)
                } else {
                    activity.startVisualizerThread(effectToUse)
                }
            } catch (e: Exception) {
                activity.logger.e("AUDIO", "Visualizer failed: " + e.message)
                activity.startVisualizerThread(effectToUse) // Fallback
            }
        } else if (state == Player.STATE_ENDED) {
            // Дорожка завершена — переходим к следующей аудиодорожке
            player.removeListener(this)
            activity.audioIndex = activity.audioIndex + 1
            activity.startNextAudioTrack()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // При ошибке — пропускаем на следующую дорожку через 3с
        player.removeListener(this)
        activity.logger.e("AUDIO", "ExoPlayer error: " + error.message)
        // The advance is posted through the activity's handler, so it runs three seconds later on
        // that handler's thread.
        activity.handler.postDelayed({ advanceAudioTrackOnError(activity) }, 3000L)
    }

    private fun advanceAudioTrackOnError(activity: MainActivity) {
        activity.audioIndex = activity.audioIndex + 1
        activity.startNextAudioTrack()
    }
}
