/*
 * Sends one heartbeat for the token through the activity's API client.
 */
package com.valvitec.tv

class HeartbeatRequest(private val activity: MainActivity, private val token: String) {
    suspend fun send() = activity.apiClient.heartbeat(token)
}
