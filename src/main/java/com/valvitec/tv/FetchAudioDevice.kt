/*
 * Suspending wrapper returning apiClient's audio device response for sid, or null.
 */
package com.valvitec.tv

suspend fun fetchAudioDevice(activity: MainActivity, sid: String): AudioDeviceResponse? {
    return activity.apiClient.getAudioDevice(sid)
}
