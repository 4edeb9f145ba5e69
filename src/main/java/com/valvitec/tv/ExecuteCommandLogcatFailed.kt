/*
 * Marks the command "failed" and sends the exception message after "Logcat error".
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandLogcatFailed(cmd: Command, e: Exception, token: String): Boolean = apiClient.completeCommand(cmd.id, "failed", "Logcat error: ${e.message}", token)
