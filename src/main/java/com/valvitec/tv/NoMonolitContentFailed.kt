/*
 * Passes cmd.id, status "failed" and "No MONOLIT content on USB" to completeCommand.
 */
package com.valvitec.tv

private suspend fun noMonolitContentFailed(activity: MainActivity, cmd: Command, token: String): Boolean {
    return activity.apiClient.completeCommand(cmd.id, "failed", "No MONOLIT content on USB", token)
}
