package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the token on the IO dispatcher, keeping network work off the main thread.
 */
internal suspend fun MainActivity.fetchScreen(token: String): ScreenConfig? =
	withContext(Dispatchers.IO) { apiClient.getScreenByToken(token) }
