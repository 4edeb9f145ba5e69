package com.valvitec.tv

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the audio device settings from the API and applies them.
 * A new visualizer effect is applied to a visible visualizer, and new tracks and volume are stored;
 * playback is restarted on the main thread unless the audio player is already playing.
 */
private suspend fun MainActivity.handleAudioUpdate(sid: String) {
  // A null device ends the update with nothing changed.
  val device = withContext(Dispatchers.IO) { apiClient.getAudioDevice(sid) } ?: return

  if (device.visualEffect.isNotEmpty() && device.visualEffect != currentVisualEffect) {
    currentVisualEffect = device.visualEffect
    withContext(Dispatchers.Main) {
      if (visualizerView?.visibility == View.VISIBLE) visualizerView?.setEffect(currentVisualEffect)
    }
  }

  if (device.tracks.isNotEmpty()) {
    audioTracks = device.tracks
    // The API gives volume as a percentage: 75 becomes 0.75.
    audioVolume = device.volume / 100f
    val currentlyPlaying = audioPlayer?.isPlaying == true
    // A playing player is not interrupted; the new tracks and volume are only stored.
    if (!currentlyPlaying) {
      withContext(Dispatchers.Main) { restartAudioPlayback() }
    }
  }
}
