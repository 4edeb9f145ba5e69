/*
 * Sends one audience event for sid through apiClient: face count, gender counts, age buckets and
 * dwell time, with the call run on Dispatchers.IO.
 */
package com.valvitec.tv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendAudienceReport(activity: MainActivity, sid: String, faceCount: Int, genderM: Int, genderF: Int, ageRanges: Map<String, Int>, dwellTime: Int) {
    withContext(Dispatchers.IO) {
        activity.apiClient.sendAudienceEvent(sid, faceCount, genderM, genderF, ageRanges, dwellTime)
    }
}
