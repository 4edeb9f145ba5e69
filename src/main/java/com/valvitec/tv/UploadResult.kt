/*
 * Passes the result file unchanged to the activity's uploadScreenshot routine.
 */
package com.valvitec.tv

import java.io.File

private suspend fun MainActivity.uploadResult(file: File) = uploadScreenshot(file)
