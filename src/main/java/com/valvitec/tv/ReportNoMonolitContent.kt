/*
 * Completes the command as failed, reporting that the USB has no MONOLIT content.
 */
package com.valvitec.tv

private suspend fun MainActivity.reportNoMonolitContent(cmd: Command, token: String) =
    apiClient.completeCommand(cmd.id, status = "failed", result = "No MONOLIT content on USB", jwtToken = token)
