/*
 * Reports the command with status "error" and the fixed text "Playlist not found".
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandPlaylistNotFound(cmd: Command, token: String): Boolean = apiClient.completeCommand(cmd.id, "error", "Playlist not found", token)
