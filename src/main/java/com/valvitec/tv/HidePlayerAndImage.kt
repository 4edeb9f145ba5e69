package com.valvitec.tv

import android.view.View

/**
 * Hides the main player and image views.
 */
private fun MainActivity.hidePlayerAndImage(){
  // INVISIBLE rather than GONE, so both views keep their layout space.
  playerView.visibility=View.INVISIBLE
  imageView.visibility=View.INVISIBLE
}
