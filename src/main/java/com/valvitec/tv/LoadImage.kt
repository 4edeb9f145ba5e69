/*
 * Reads image bytes from a local path or over HTTP and decodes them downsampled to fit 1920x1080.
 * The result is shown in the activity's image view on the main thread.
 */
package com.valvitec.tv

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File

suspend fun MainActivity.loadImage(url: String) {
        try {
            val imageBytes = if (url.startsWith("/") || url.startsWith("file://")) {
                File(url.removePrefix("file://")).readBytes()
            } else {
                val request = Request.Builder().url(url).build()
                val response = httpClient.newCall(request).execute()
                // The response closes even if reading the body throws, and a null body skips
                // decoding.
                try { response.body?.bytes() } finally { response.close() }
            }

            if (imageBytes != null && imageBytes.isNotEmpty()) {
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                // This first pass only fills in the image dimensions and allocates no bitmap.
                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)

                // Downsample so the decoded image fits within 1920x1080
                var sampleSize = 1
                // Halve until both sides fit. For example, 4000x3000 gives 4, which decodes at
                // 1000x750.
                while (options.outWidth / sampleSize > 1920 || options.outHeight / sampleSize > 1080) {
                    sampleSize *= 2
                }

                options.inJustDecodeBounds = false
                options.inSampleSize = sampleSize
                // This returns null for bytes that are not a decodable image, which leaves the
                // view unchanged.
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)

                if (bitmap != null) {
                    // The old bitmap is recycled only once a new one exists.
                    withContext(Dispatchers.Main) {
                        // Recycle previous bitmap
                        (imageView.drawable as? BitmapDrawable)?.bitmap?.recycle()
                        imageView.setImageBitmap(bitmap)
                    }
                }
            }
        } catch (e: Exception) {
            // Network, file and decode failures are only logged, and the current image stays.
            Log.e("MainActivity", "Load image failed: ${e.message}")
        }
    }
