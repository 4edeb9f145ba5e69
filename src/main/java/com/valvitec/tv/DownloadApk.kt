/*
 * Downloads a URL into the given file with a blocking OkHttp call and streams the response body
 * straight to disk. It must run off the main thread.
 */
package com.valvitec.tv

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

private fun downloadApk(apkUrl: String, apkFile: File) {
    val client = OkHttpClient.Builder().apply {
        connectTimeout(30, TimeUnit.SECONDS)
        // The read timeout applies between reads, so a large download can run longer than 300
        // seconds as long as data keeps arriving.
        readTimeout(300, TimeUnit.SECONDS)
    }.build()
    val request = Request.Builder().apply { url(apkUrl) }.build()
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            Log.e("MainActivity", "update_app: download failed ${response.code}")
            // A non-2xx status only logs the code and returns before FileOutputStream runs, so
            // apkFile is neither created nor truncated.
            return
        }
        val body = response.body ?: return
        val inputStream = body.source().inputStream()
        inputStream.use { input ->
            FileOutputStream(apkFile).use { output ->
                input.copyTo(output)
            }
        }
    }
}
