/*
 * Marks a screenshot command failed with a fixed capture-failure message.
 */
package com.valvitec.tv

internal suspend fun MainActivity.reportCaptureFailed(
    cmd: Command,
    token: String
) = apiClient.completeCommand(cmd.id, "failed", "Screenshot capture failed", token)
