package com.valvitec.tv

internal suspend fun completeUploadFailure(
    activity: MainActivity,
    cmd: Command,
    token: String
): Boolean {
    // Fixed message that carries no detail about why the upload failed.
    return activity.apiClient.completeCommand(cmd.id, "failed", "Screenshot upload failed", token)
}
