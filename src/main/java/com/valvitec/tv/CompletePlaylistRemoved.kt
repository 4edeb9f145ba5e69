/*
 * Reports the command as "done" with the fixed message "Playlist removed".
 */
package com.valvitec.tv

private suspend fun MainActivity.completePlaylistRemoved(cmd: Command, token: String) =
        apiClient.completeCommand(cmd.id, "done", "Playlist removed", token)
