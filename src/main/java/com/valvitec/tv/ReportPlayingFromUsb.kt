/*
 * Completes the command as done, reporting that it is playing from USB.
 */
package com.valvitec.tv

private suspend fun MainActivity.reportPlayingFromUsb(cmd: Command, token: String) =
    apiClient.completeCommand(cmd.id, status = "done", result = "Playing from USB", jwtToken = token)
