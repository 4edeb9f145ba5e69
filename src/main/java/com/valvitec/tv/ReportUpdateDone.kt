/*
 * Marks an update command done, reporting the current and target versions; a null target is
 * reported as "latest".
 */
package com.valvitec.tv

internal suspend fun MainActivity.reportUpdateDone(
    cmd: Command,
    currentVersion: String,
    targetVersion: String?,
    token: String
) =
    apiClient.completeCommand(
        cmd.id,
        "done",
        "Updating from $currentVersion to ${targetVersion ?: "latest"}",
        token
    )
