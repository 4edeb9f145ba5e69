/*
 * Marks an update command failed, carrying the exception's message into the text.
 */
package com.valvitec.tv

internal suspend fun MainActivity.reportUpdateFailed(
    cmd: Command,
    e: Exception,
    token: String
) = apiClient.completeCommand(cmd.id, "failed", "Update failed: ${e.message}", token)
