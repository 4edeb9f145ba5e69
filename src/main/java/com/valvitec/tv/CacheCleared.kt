/*
 * Passes cmd.id, status "done" and "Cache cleared" to completeCommand, returning its result.
 */
package com.valvitec.tv

private suspend fun cacheCleared(activity: MainActivity, cmd: Command, token: String): Boolean {
    return activity.apiClient.completeCommand(cmd.id, "done", "Cache cleared", token)
}
