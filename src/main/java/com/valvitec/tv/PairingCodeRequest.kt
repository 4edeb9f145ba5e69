/*
 * Requests a pairing code from the API client; the result may be null.
 */
package com.valvitec.tv

class PairingCodeRequest(private val activity: MainActivity) {
    suspend fun fetch(): PairingCodeResponse? {
        return activity.apiClient.requestPairingCode()
    }
}
