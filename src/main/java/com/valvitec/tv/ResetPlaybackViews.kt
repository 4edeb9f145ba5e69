package com.valvitec.tv

import android.view.View

/**
 * Resets the player UI and restarts playback.
 *
 * Purpose:
 * Hide all player/media views, clear status UI, restart the current playlist from the beginning,
 * and resume background caching.
 */
private fun MainActivity.resetPlaybackViews() {
  // Media views stay INVISIBLE and keep their layout space, while the status views below are set
  // GONE.
  playerView.visibility = View.INVISIBLE
  imageView.visibility = View.INVISIBLE
  webView.visibility = View.INVISIBLE
  visualizerView?.visibility = View.INVISIBLE
  emptyView.visibility = View.GONE
  hideDownloadUI()
  progressBar.visibility = View.GONE
  statusText.visibility = View.GONE
  playItem(0)
  startBackgroundCache()
}
