/*
 * Marks an upload command done, using the upload result unchanged as its message.
 */
package com.valvitec.tv

internal suspend fun MainActivity.reportUploadDone(
    cmd: Command,
    uploadResult: String,
    token: String
) = apiClient.completeCommand(cmd.id, "done", uploadResult, token)
