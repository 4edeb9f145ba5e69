/*
 * Advances playback to the next item, clearing the error count first.
 */
package com.valvitec.tv

class PlayNextRunnable(
	private val activity: MainActivity,
) : Runnable {
	override fun run() {
		activity.consecutiveErrors = 0
		activity.playNext()
	}
}
