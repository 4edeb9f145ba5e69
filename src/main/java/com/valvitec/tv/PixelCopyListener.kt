/*
 * Adapts PixelCopy's completion callback to a suspended coroutine, resuming it with the captured
 * bitmap or null.
 */
package com.valvitec.tv

import android.graphics.Bitmap
import android.util.Log
import android.view.PixelCopy

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

class PixelCopyListener(
    private val bitmap: Bitmap,
    private val cont: CancellableContinuation<Bitmap?>
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        Log.d("MainActivity", "PixelCopy result: $copyResult size=${bitmap.byteCount}")
        // Only success with more than 100 bytes counts. Otherwise the bitmap is recycled, so
        // callers must not touch it after a null result.
        val result = if (copyResult == PixelCopy.SUCCESS && bitmap.byteCount > 100) {
            bitmap
        } else {
            bitmap.recycle()
            null
        }
        cont.resume(result)
    }
}
