/*
 * Marks a screenshot command failed; a null exception message appears as "null".
 */
package com.valvitec.tv

internal suspend fun MainActivity.reportCaptureError(
    cmd: Command,
    e: Exception,
    token: String
) = apiClient.completeCommand(cmd.id, "failed", "Screenshot error: ${e.message}", token)
