/*
 * Completes the command as error, using the exception's message as the result.
 */
package com.valvitec.tv

private suspend fun MainActivity.reportCommandError(cmd: Command, e: Exception, errToken: String) =
    apiClient.completeCommand(cmd.id, status = "error", result = e.message, jwtToken = errToken)
