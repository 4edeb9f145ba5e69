/*
 * Completes the command as done, reporting that the app is restarting.
 */
package com.valvitec.tv

private suspend fun MainActivity.reportRestartingApp(cmd: Command, token: String) =
    apiClient.completeCommand(cmd.id, status = "done", result = "Restarting app", jwtToken = token)
