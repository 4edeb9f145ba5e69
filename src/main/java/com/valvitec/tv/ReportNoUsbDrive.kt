/*
 * Completes the command as failed, reporting that no USB drive was found.
 */
package com.valvitec.tv

private suspend fun MainActivity.reportNoUsbDrive(cmd: Command, token: String) =
    apiClient.completeCommand(cmd.id, status = "failed", result = "No USB drive found", jwtToken = token)
