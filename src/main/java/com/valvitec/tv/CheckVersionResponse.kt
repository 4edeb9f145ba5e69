/*
 * Carries a version-check result: current and device versions, an update flag, and optional
 * download details, with autoUpgrade defaulting to true.
 */
package com.valvitec.tv

data class CheckVersionResponse(
    val currentVersion: String?,
    val currentVersionCode: Int?,
    val deviceVersion: String?,
    val deviceVersionCode: Int?,
    val needsUpdate: Boolean,
    val autoUpgrade: Boolean = true,
    val downloadUrl: String? = null,
    val sha256: String? = null,
    val size: Long? = null,
    val changelog: List<String>? = null
)
