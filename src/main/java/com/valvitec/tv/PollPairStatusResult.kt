/*
 * Forwards a pairing code to the API client's pair-status check and returns its result.
 */
package com.valvitec.tv

internal suspend fun MainActivity.pollPairStatusResult(code: String) = apiClient.checkPairStatus(code)
