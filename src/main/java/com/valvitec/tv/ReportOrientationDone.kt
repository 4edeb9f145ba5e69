/*
 * Marks an orientation command done, echoing the applied orientation in its message.
 */
package com.valvitec.tv

internal suspend fun MainActivity.reportOrientationDone(
    cmd: Command,
    orientation: String,
    token: String
) = apiClient.completeCommand(cmd.id, "done", "Orientation: $orientation", token)
