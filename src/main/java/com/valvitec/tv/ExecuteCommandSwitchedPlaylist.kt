/*
 * Reports the command as "done" and names the new playlist in the message.
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandSwitchedPlaylist(cmd: Command, newPlaylist: Playlist, token: String): Boolean = apiClient.completeCommand(cmd.id, "done", "Switched to: ${newPlaylist.name}", token)
