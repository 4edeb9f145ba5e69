/*
 * Sends one audience event for a sid on Dispatchers.IO, carrying the face count, gender counts,
 * age ranges and dwell time.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.sendAudience(
	sid: String,
	faceCount: Int,
	genderM: Int,
	genderF: Int,
	ageRanges: Map<String, Int>,
	dwellTime: Int,
) {
	withContext(Dispatchers.IO) {
		apiClient.sendAudienceEvent(sid, faceCount, genderM, genderF, ageRanges, dwellTime)
	}
}
