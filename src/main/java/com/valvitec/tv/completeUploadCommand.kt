package com.valvitec.tv

/** Upload completion */
internal suspend fun completeUploadCommand(
    activity: MainActivity,
    cmd: Command,
    uploadResult: String,
    token: String
): Boolean {
    // The upload result string is passed through unchanged as the message.
    return activity.apiClient.completeCommand(cmd.id, "done", uploadResult, token)
}
