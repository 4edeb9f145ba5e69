package com.valvitec.tv

/**
 * Resets recovery counters and replays the currently selected playlist item.
 */
private fun MainActivity.resetWatchdogAndReplay() {
  stuckCount = 0
  // -1 is never a valid list index, so no earlier position is kept.
  lastPlaybackIndex = -1
  try {
    playItem(currentIndex)
  } catch (e: Exception) {
    // Playback errors are ignored here.
  }
}
