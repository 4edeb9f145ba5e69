package com.valvitec.tv

/**
 * Nothing is caught here; getAudioDevice failures reach the caller.
 */
suspend fun fetchAudioDevice(activity: MainActivity, sid: String): AudioDeviceResponse {
    return activity.apiClient.getAudioDevice(sid)
}
