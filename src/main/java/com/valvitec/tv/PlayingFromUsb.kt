/*
 * Passes cmd.id, status "done" and "Playing from USB", returning completeCommand's result.
 */
package com.valvitec.tv

private suspend fun playingFromUsb(activity: MainActivity, cmd: Command, token: String): Boolean {
    return activity.apiClient.completeCommand(cmd.id, "done", "Playing from USB", token)
}
