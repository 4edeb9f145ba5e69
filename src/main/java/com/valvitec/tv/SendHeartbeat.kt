/*
 * Sends a heartbeat for the token and returns apiClient's Boolean result.
 */
package com.valvitec.tv

suspend fun sendHeartbeat(activity: MainActivity, token: String): Boolean {
    return activity.apiClient.heartbeat(token)
}
