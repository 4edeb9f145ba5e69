package com.valvitec.tv

internal suspend fun completeUpdateFailure(
    activity: MainActivity,
    cmd: Command,
    e: Exception,
    token: String
): Boolean {
    // A null exception message appears literally as "null" in this text.
    return activity.apiClient.completeCommand(cmd.id, "failed", "Update failed: ${e.message}", token)
}
