/*
 * Marks a command failed because no APK URL was supplied.
 */
package com.valvitec.tv

internal suspend fun MainActivity.reportNoApkUrl(
    cmd: Command,
    token: String
) = apiClient.completeCommand(cmd.id, "failed", "No APK URL provided", token)
