package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun MainActivity.onConfigUpdate() {
	// Re-fetch config data
	delay(500) // Brief delay before reloading
	// Without a device token nothing can be reloaded, so the update is dropped.
	val token = currentDeviceToken ?: return
	withContext(Dispatchers.Main) {
		loadScreen(token)
	}
}
