/*
 * Passes cmd.id, status "failed" and "No USB content available", returning completeCommand's
 * result.
 */
package com.valvitec.tv

private suspend fun noUsbContentAvailable(activity: MainActivity, cmd: Command, token: String): Boolean {
    return activity.apiClient.completeCommand(cmd.id, "failed", "No USB content available", token)
}
