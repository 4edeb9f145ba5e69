/*
 * Passes cmd.id, status "failed" and "No USB drive found", returning completeCommand's result.
 */
package com.valvitec.tv

private suspend fun noUsbDriveFound(activity: MainActivity, cmd: Command, token: String): Boolean {
    return activity.apiClient.completeCommand(cmd.id, "failed", "No USB drive found", token)
}
