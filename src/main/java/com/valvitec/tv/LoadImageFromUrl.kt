/*
 * Reads image bytes from a local path or over HTTP, decodes them downsampled to fit 1920x1080, and
 * passes the bitmap to SetBitmapOnImageView on the main thread. Any exception is caught and
 * logged, so a failed load leaves the current image on screen.
 */
package com.valvitec.tv

import android.graphics.BitmapFactory
import android.util.Log

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

internal class LoadImageFromUrl(private val url: String, private val activity: MainActivity) {
    suspend fun load() {
        try {
            val bytes = if (url.startsWith("/") || url.startsWith("file://")) {
                File(url.removePrefix("file://")).readBytes()
            } else {
                val request = Request.Builder().url(url).build()
                activity.httpClient.newCall(request).execute().use { it.body?.bytes() }
            }
            if (bytes != null && bytes.isNotEmpty()) {
                // This first pass reads only the dimensions, without allocating pixels.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                var scale = 1
                // The scale doubles until both sides fit: for example, 4000x3000 gives 2000x1500
                // at 2, which is still too wide, and 1000x750 at 4.
                while (options.outWidth / scale > 1920 || options.outHeight / scale > 1080) scale *= 2
                options.inJustDecodeBounds = false
                options.inSampleSize = scale
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                if (bmp != null) {
                    withContext(Dispatchers.Main) {
                        SetBitmapOnImageView(activity, bmp).set()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Load image failed: ${e.message}")
        }
    }
}
