/*
 * Delegates directly to restartAudioPlayback, with no extra checks or state.
 */
package com.valvitec.tv

internal fun MainActivity.restartAudio() { restartAudioPlayback() }
