/*
 * Reports status "done" with the volume as a percent; 40 gives "Volume: 40%".
 */
package com.valvitec.tv

private suspend fun setVolumeDone(activity: MainActivity, cmd: Command, volume: Int, token: String): Boolean {
    return activity.apiClient.completeCommand(cmd.id, "done", "Volume: $volume%", token)
}
