/*
 * One listener per audio track: when the player is ready, it binds an audio Visualizer to the
 * player's session and starts the activity's visualizer thread with effectToUse. When the track
 * ends or fails, it detaches itself, increments activity.audioIndex and calls startNextAudioTrack,
 * so exactly one listener drives the playlist at a time.
 */
package com.valvitec.tv

import android.media.audiofx.Visualizer
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class NextAudioTrackListener(private val ep: ExoPlayer, private val activity: MainActivity, private val effectToUse: String) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                try {
                    val sessionId = ep.audioSessionId
                    // Session id 0 means no audio session is set yet, so no Visualizer is created
                    // and only the thread starts.
                    if (sessionId != 0) {
                        // A new ready state (after buffering or a seek) replaces the track's Visualizer.
                        activity.androidVisualizer?.release()
                        activity.androidVisualizer = Visualizer(sessionId)
                        // Index 1 of the returned range is the largest capture size the device
                        // supports.
                        activity.androidVisualizer!!.captureSize = Visualizer.getCaptureSizeRange()[1]
                        activity.androidVisualizer!!.setEnabled(true)
                        activity.startVisualizerThread(effectToUse)
                        activity.logger.d("AUDIO", "Visualizer started, session=$sessionId, effect=$effectToUse")
                    } else {
                        activity.startVisualizerThread(effectToUse)
                    }
                } catch (e: Exception) {
                    activity.logger.e("AUDIO", "Visualizer failed: ${e.message}")
                    // The thread still starts after a Visualizer failure, so the effect keeps
                    // running.
                    activity.startVisualizerThread(effectToUse)
                }
            }
            Player.STATE_ENDED -> {
                // Detaching first keeps this listener from reacting to the next track's states.
                ep.removeListener(this)
                activity.audioIndex = (activity.audioIndex + 1)
                activity.startNextAudioTrack()
            }
        }
    }
    
    override fun onPlayerError(error: PlaybackException) {
        ep.removeListener(this)
        activity.logger.e("AUDIO", "ExoPlayer error: ${error.message}")
        // Переключаемся на следующий трек
        activity.handler.postDelayed({
            activity.audioIndex = (activity.audioIndex + 1)
            activity.startNextAudioTrack()
        }, 3000)
    }
}
