package com.valvitec.tv

internal suspend fun completeCaptureFailure(
    activity: MainActivity,
    cmd: Command,
    token: String
): Boolean {
    // Distinct from the upload-failure message, so the two failures can be told apart.
    return activity.apiClient.completeCommand(cmd.id, "failed", "Screenshot capture failed", token)
}
