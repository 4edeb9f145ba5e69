/*
 * Reloads the screen for the current device token, passing an empty string when none is stored.
 */
package com.valvitec.tv

internal fun MainActivity.restoreScreen() { loadScreen(currentDeviceToken ?: "") }
