/*
 * Completes the command as done, with the result text "Cache cleared".
 */
package com.valvitec.tv

private suspend fun MainActivity.reportCacheCleared(cmd: Command, token: String) =
    apiClient.completeCommand(cmd.id, status = "done", result = "Cache cleared", jwtToken = token)
