/*
 * Fetches the device's screen config through the API client by its token.
 */
package com.valvitec.tv

internal suspend fun MainActivity.fetchScreenByToken(): ScreenConfig? {
    // A null token is sent as an empty string.
    return apiClient.getScreenByToken(currentDeviceToken ?: "")
}
