package com.valvitec.tv

import android.graphics.Bitmap
import android.util.Log
import android.view.PixelCopy
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

// PixelCopy callback helper

internal class CaptureScreenshotListener(
    private val bitmap: Bitmap,
    private val cont: CancellableContinuation<Bitmap?>
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        Log.d("MainActivity", "PixelCopy result: $copyResult size=${bitmap.byteCount}")
        // Only a successful copy into a bitmap over 100 bytes counts as a screenshot.
        if (copyResult == PixelCopy.SUCCESS && bitmap.byteCount > 100) {
            cont.resume(bitmap)
        } else {
            // The caller receives null and never gets this bitmap, so it is freed here.
            bitmap.recycle()
            cont.resume(null)
        }
    }
}
