/*
 * Replaces the bitmap in the activity's image view, first recycling the previous drawable's bitmap
 * to release its pixels.
 */
package com.valvitec.tv

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

internal class SetBitmapOnImageView(private val activity: MainActivity, private val bitmap: Bitmap) {
    fun set() {
        (activity.imageView.drawable as? BitmapDrawable)?.bitmap?.recycle()
        activity.imageView.setImageBitmap(bitmap)
    }
}
