/*
 * Reports the command as "failed", with the exception message after "Logcat error: ".
 */
package com.valvitec.tv

private suspend fun MainActivity.failedLogcatError(cmd: Command, e: Exception, token: String) =
    apiClient.completeCommand(cmd.id, "failed", "Logcat error: ${e.message}", token)
