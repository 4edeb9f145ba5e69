/*
 * Reports the command as "done" with the fixed message "Playlist removed".
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandPlaylistRemoved(cmd: Command, token: String): Boolean = apiClient.completeCommand(cmd.id, "done", "Playlist removed", token)
