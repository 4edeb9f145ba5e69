package com.valvitec.tv

/** Orientation completion */
internal suspend fun completeOrientationCommand(
    activity: MainActivity,
    cmd: Command,
    orientation: String,
    token: String
): Boolean {
    // Reports the command as done, with the applied orientation as the message.
    return activity.apiClient.completeCommand(cmd.id, "done", "Orientation: $orientation", token)
}
