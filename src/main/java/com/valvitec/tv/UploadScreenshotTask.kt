/*
 * Hands the screenshot file to the activity's uploadScreenshot and returns its string result.
 */
package com.valvitec.tv

import java.io.File

internal class UploadScreenshotTask(private val activity: MainActivity, private val file: File) {
    fun upload(): String? {
        return activity.uploadScreenshot(file)
    }
}
