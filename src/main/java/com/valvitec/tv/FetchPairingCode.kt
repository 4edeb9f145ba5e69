/*
 * Suspending wrapper that returns apiClient's pairing code response, or null.
 */
package com.valvitec.tv

suspend fun fetchPairingCode(activity: MainActivity): PairingCodeResponse? {
    return activity.apiClient.requestPairingCode()
}
