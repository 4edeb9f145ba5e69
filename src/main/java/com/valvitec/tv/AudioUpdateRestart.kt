/*
 * Restarts audio playback by handing the work entirely to the given MainActivity.
 */
package com.valvitec.tv

fun audioUpdateRestart(activity: MainActivity) {
    activity.restartAudioPlayback()
}
