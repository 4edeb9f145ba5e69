package com.valvitec.tv

/** Log completion */
internal suspend fun completeLogCommand(
    activity: MainActivity,
    cmd: Command,
    fullLog: String,
    token: String
): Boolean {
    // The whole log goes out as the message, with no truncation here.
    return activity.apiClient.completeCommand(cmd.id, "done", fullLog, token)
}
