/*
 * After a half-second pause, reloads the screen on the main dispatcher with the activity's current
 * device token, doing nothing when no token is set.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ConfigUpdateSuspendLambda(
    private val activity: MainActivity
) {
    suspend fun execute() {
        // Short pause before reloading the screen.
        delay(500)

        val token = activity.currentDeviceToken ?: return
        withContext(Dispatchers.Main) {
            activity.loadScreen(token)
        }
    }
}
