/*
 * Passes cmd.id, status "done" and "Reboot requested", returning completeCommand's result.
 */
package com.valvitec.tv

private suspend fun rebootRequested(activity: MainActivity, cmd: Command, token: String): Boolean {
    return activity.apiClient.completeCommand(cmd.id, "done", "Reboot requested", token)
}
