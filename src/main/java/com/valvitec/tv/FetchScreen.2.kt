package com.valvitec.tv

/**
 * Any exception from getScreenByToken propagates unhandled to the calling coroutine.
 */
suspend fun fetchScreen(activity: MainActivity, token: String): ScreenConfig {
    return activity.apiClient.getScreenByToken(token)
}
