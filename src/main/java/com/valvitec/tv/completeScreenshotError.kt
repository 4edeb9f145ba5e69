package com.valvitec.tv

internal suspend fun completeScreenshotError(
    activity: MainActivity,
    cmd: Command,
    e: Exception,
    token: String
): Boolean {
    // A null exception message shows as "Screenshot error: null".
    return activity.apiClient.completeCommand(cmd.id, "failed", "Screenshot error: ${e.message}", token)
}
