/*
 * Marks the command "failed" and sends the exception message after "Orientation failed".
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandOrientationFailed(cmd: Command, e: Exception, token: String): Boolean = apiClient.completeCommand(cmd.id, "failed", "Orientation failed: ${e.message}", token)
