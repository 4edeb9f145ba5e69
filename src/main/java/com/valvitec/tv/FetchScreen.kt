package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the token on the IO dispatcher, keeping network work off the main thread.
 */
internal suspend fun MainActivity.fetchScreen(token: String): ScreenConfig? =
	withContext(Dispatchers.IO) { apiClient.getScreenByToken(token) }

/**
 * Any exception from getScreenByToken propagates unhandled to the calling coroutine. Its JVM name
 * differs from the extension's, which has the same JVM signature.
 */
@JvmName("fetchScreenOf")
suspend fun fetchScreen(activity: MainActivity, token: String): ScreenConfig? {
    return activity.apiClient.getScreenByToken(token)
}
