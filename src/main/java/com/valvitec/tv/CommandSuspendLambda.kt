/*
 * Wraps an id, type and payload into a Command and hands it to the activity to execute.
 */
package com.valvitec.tv

class CommandSuspendLambda(
    private val activity: MainActivity,
    private val id: String,
    private val type: String,
    private val payload: String
) {
    suspend fun execute() {
        activity.executeCommand(Command(id, type, payload))
    }
}
