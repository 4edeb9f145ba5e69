/*
 * Restarts audio playback by delegating entirely to activity.restartAudioPlayback().
 */
package com.valvitec.tv

fun refreshAudioPlayback(activity: MainActivity) {
    activity.restartAudioPlayback()
}
