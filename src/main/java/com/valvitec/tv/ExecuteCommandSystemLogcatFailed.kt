/*
 * Marks the command "failed" with the exception message, and a null message is sent as "null".
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandSystemLogcatFailed(cmd: Command, e: Exception, token: String): Boolean = apiClient.completeCommand(cmd.id, "failed", "System logcat error: ${e.message}", token)
