/*
 * Fetches pending commands for the token through the activity's API client.
 */
package com.valvitec.tv

class PendingCommandsFetch(private val activity: MainActivity, private val token: String) {
    suspend fun fetch() = activity.apiClient.getPendingCommands(token)
}
