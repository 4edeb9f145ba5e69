/*
 * Reports the command as "failed", with the exception message after "System logcat error: ".
 */
package com.valvitec.tv

private suspend fun MainActivity.failedSystemLogcat(cmd: Command, e: Exception, token: String) =
    apiClient.completeCommand(cmd.id, "failed", "System logcat error: ${e.message}", token)
