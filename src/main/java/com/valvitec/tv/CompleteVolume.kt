/*
 * Reports the command as "done" with the volume as a percent, so 40 gives "Volume: 40%".
 */
package com.valvitec.tv

private suspend fun MainActivity.completeVolume(cmd: Command, volume: Int, token: String) =
        apiClient.completeCommand(cmd.id, "done", "Volume: $volume%", token)
