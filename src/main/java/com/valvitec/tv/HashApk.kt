/*
 * Computes the APK file's hash for MainActivity by delegating to sha256.
 */
package com.valvitec.tv

import java.io.File

internal fun MainActivity.hashApk(apkFile: File) = sha256(apkFile)
