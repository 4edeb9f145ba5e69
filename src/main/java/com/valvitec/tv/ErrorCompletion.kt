/*
 * Passes cmd.id, status "error" and the exception's message, which Kotlin types as nullable.
 */
package com.valvitec.tv

private suspend fun errorCompletion(activity: MainActivity, cmd: Command, e: Exception, errToken: String): Boolean {
    return activity.apiClient.completeCommand(cmd.id, "error", e.message, errToken)
}
