/*
 * Reports the command with status "error" and the fixed message "Playlist not found".
 */
package com.valvitec.tv

private suspend fun MainActivity.completePlaylistNotFound(cmd: Command, token: String) =
        apiClient.completeCommand(cmd.id, "error", "Playlist not found", token)
