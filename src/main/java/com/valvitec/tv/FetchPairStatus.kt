/*
 * Calls checkPairStatus for a code on Dispatchers.IO, suspending the caller meanwhile.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.fetchPairStatus(code: String): PairStatusResponse? =
	withContext(Dispatchers.IO) { apiClient.checkPairStatus(code) }
