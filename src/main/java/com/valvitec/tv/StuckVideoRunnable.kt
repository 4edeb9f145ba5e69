/*
 * When run, skips to the next item if the player is still buffering or idle. A ready or ended
 * player is left alone.
 */
package com.valvitec.tv

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class StuckVideoRunnable(private val player: ExoPlayer, private val activity: MainActivity) : Runnable {
    override fun run() { if (player.playbackState == Player.STATE_BUFFERING || player.playbackState == Player.STATE_IDLE) { activity.logger.w("PLAYER", "Video stuck, skipping"); activity.playNext() } }
}
