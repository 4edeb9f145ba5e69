/*
 * Downloads the file at apkUrl with OkHttp and writes its bytes to apkFile, blocking the calling
 * thread until the copy finishes.
 */
package com.valvitec.tv

import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

internal class DownloadApkTask(private val apkUrl: String, private val apkFile: File) {

    fun download() {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder().url(apkUrl).build()
        // use closes the response on every path, including the early return on a non-2xx status,
        // which leaves apkFile unopened and unchanged.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                Log.e("MainActivity", "update_app: download failed ${response.code}")
                return
            }
            response.body?.byteStream()?.use { input ->
                FileOutputStream(apkFile).use { out ->
                    input.copyTo(out)
                }
            }
        }
    }
}
