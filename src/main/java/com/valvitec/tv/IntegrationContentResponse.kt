/*
 * Immutable response record carrying HTML for a screen, a refresh interval and a nullable
 * last-sync string.
 */
package com.valvitec.tv

data class IntegrationContentResponse(
    val screenId: String,
    val html: String,
    val refreshInterval: Int,
    val lastSyncAt: String?
)
