/*
 * Passes cmd.id, status "done" and "Restarting app", returning completeCommand's result.
 */
package com.valvitec.tv

private suspend fun restartingApp(activity: MainActivity, cmd: Command, token: String): Boolean {
    return activity.apiClient.completeCommand(cmd.id, "done", "Restarting app", token)
}
