/*
 * Marks a command failed with a fixed screenshot-upload failure message.
 */
package com.valvitec.tv

internal suspend fun MainActivity.reportUploadFailed(
    cmd: Command,
    token: String
) = apiClient.completeCommand(cmd.id, "failed", "Screenshot upload failed", token)
