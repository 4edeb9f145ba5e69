/*
 * Completes the command as done, reporting that a reboot was requested.
 */
package com.valvitec.tv

private suspend fun MainActivity.reportRebootRequested(cmd: Command, token: String) =
    apiClient.completeCommand(cmd.id, status = "done", result = "Reboot requested", jwtToken = token)
