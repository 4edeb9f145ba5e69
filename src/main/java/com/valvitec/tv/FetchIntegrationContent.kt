/*
 * Suspends while the activity's apiClient fetches integration content for the token; the result
 * may be null.
 */
package com.valvitec.tv

internal class FetchIntegrationContent(private val activity: MainActivity, private val token: String) {
    suspend fun fetch(): IntegrationContentResponse? {
        return activity.apiClient.getIntegrationContent(token)
    }
}
