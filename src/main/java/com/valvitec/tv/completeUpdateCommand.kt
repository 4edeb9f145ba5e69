package com.valvitec.tv

/** Update completion */
internal suspend fun completeUpdateCommand(
    activity: MainActivity,
    cmd: Command,
    currentVersion: String,
    targetVersion: String?,
    token: String
): Boolean {
    // A null target version is reported as "latest" in the message.
    return activity.apiClient.completeCommand(
        cmd.id,
        "done",
        "Updating from $currentVersion to ${targetVersion ?: "latest"}",
        token
    )
}
