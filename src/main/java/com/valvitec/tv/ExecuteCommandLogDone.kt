/*
 * Reports the command to the API as "done", sending the given log text.
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandLogDone(cmd: Command, log: String, token: String): Boolean = apiClient.completeCommand(cmd.id, "done", log, token)
