/*
 * Completes the command as failed, reporting that no USB content is available.
 */
package com.valvitec.tv

private suspend fun MainActivity.reportNoUsbContent(cmd: Command, token: String) =
    apiClient.completeCommand(cmd.id, status = "failed", result = "No USB content available", jwtToken = token)
