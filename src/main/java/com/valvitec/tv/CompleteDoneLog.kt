/*
 * Reports the command as "done" through apiClient, with the given log as its message.
 */
package com.valvitec.tv

private suspend fun MainActivity.completeDoneLog(cmd: Command, log: String, token: String) =
    apiClient.completeCommand(cmd.id, "done", log, token)
