/*
 * Suspending wrapper returning the commands apiClient reports pending for deviceToken.
 */
package com.valvitec.tv

suspend fun fetchPendingCommands(activity: MainActivity, deviceToken: String): List<Command> {
    return activity.apiClient.getPendingCommands(deviceToken)
}
