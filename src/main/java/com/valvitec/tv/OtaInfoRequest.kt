/*
 * Fetches version info through the API client for the token, with the fixed arguments "android"
 * and 22.
 */
package com.valvitec.tv

class OtaInfoRequest(private val activity: MainActivity, private val token: String) {
    suspend fun fetch() = activity.apiClient.checkVersion(token, "android", 22)
}
