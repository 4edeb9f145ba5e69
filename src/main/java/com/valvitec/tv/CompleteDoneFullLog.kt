/*
 * Reports the command as "done" through apiClient, with the full log text as its message.
 */
package com.valvitec.tv

private suspend fun MainActivity.completeDoneFullLog(cmd: Command, fullLog: String, token: String) =
    apiClient.completeCommand(cmd.id, "done", fullLog, token)
