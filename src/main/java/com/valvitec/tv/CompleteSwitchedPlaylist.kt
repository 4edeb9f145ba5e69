/*
 * Reports the command as "done" and names the new playlist, so a playlist named Lobby gives
 * "Switched to: Lobby".
 */
package com.valvitec.tv

private suspend fun MainActivity.completeSwitchedPlaylist(
        cmd: Command,
        newPlaylist: Playlist,
        token: String
    ) =
        apiClient.completeCommand(cmd.id, "done", "Switched to: ${newPlaylist.name}", token)
