/*
 * Loads the screen for the device's current token.
 */
package com.valvitec.tv

internal fun MainActivity.loadOfflineScreen() {
    // A null token is passed as an empty string.
    loadScreen(currentDeviceToken ?: "")
}
