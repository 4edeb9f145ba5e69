/*
 * Downloads the APK named by `info.downloadUrl` into `apkFile` with a fresh OkHttp client: 30 s
 * connect timeout, 300 s read timeout, redirects followed. A non-2xx status or a size mismatch
 * throws IOException. Otherwise it returns the bytes copied, or null if there is no body.
 */
package com.valvitec.tv

import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

internal fun downloadOta(info: CheckVersionResponse, apkFile: File): Long? =
    with(
        OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(300L, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build(),
    ) {
        newCall(
            Request.Builder()
                .url(info.downloadUrl!!)
                .build(),
        ).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("OTA download HTTP ${resp.code}")
            val downloadedSize = resp.body?.contentLength() ?: 0L
            // The check is skipped when the expected size is null or 0, or when the length is
            // unknown (-1) or 0. For example, 5000 expected and 4999 declared throws.
            if ((info.size ?: 0L) > 0 && downloadedSize > 0 && downloadedSize != info.size) {
                throw IOException("OTA size mismatch: $downloadedSize vs ${info.size}")
            }
            apkFile.outputStream().use { out ->
                // Number of bytes written, or null when the response has no body
                resp.body?.byteStream()?.use { input -> input.copyTo(out, 8192) }
            }
        }
    }
