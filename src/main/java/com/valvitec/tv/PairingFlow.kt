/*
 * Fetches a pairing code on the IO dispatcher, shows it and starts polling its status. On a null
 * response it shows a retry message and calls startPairing again after five seconds.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PairingFlow(private val activity: MainActivity) {
    suspend fun run() {
        val response = withContext(Dispatchers.IO) { PairingCodeRequest(activity).fetch() }
        if (response != null) {
            activity.pairingCode.text = response.code
            activity.pairingStatus.text = "Ожидание привязки…"
            activity.pollPairStatus(response.code)
        } else {
            activity.pairingStatus.text = "Failed to get code. Retrying..."
            activity.handler.postDelayed({ activity.startPairing() }, 5000L) // Retry
        }
    }
}
