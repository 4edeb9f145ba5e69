package com.valvitec.tv

internal suspend fun completeMissingApkUrl(
    activity: MainActivity,
    cmd: Command,
    token: String
): Boolean {
    // Marks the command failed with a fixed missing-APK-URL message.
    return activity.apiClient.completeCommand(cmd.id, "failed", "No APK URL provided", token)
}
