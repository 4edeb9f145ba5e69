/*
 * Resets the watchdog's stuck counter and last recorded index, then replays the current item,
 * discarding any exception from that call.
 */
package com.valvitec.tv

fun watchdogRestart(activity: MainActivity) {
    activity.stuckCount = 0; activity.lastPlaybackIndex = -1
    try { activity.playItem(activity.currentIndex) } catch (_: Exception) {}
}
