/*
 * Stand-in for MediaPipe tasks-vision, which no registry here serves: only the members that
 * FaceDetector calls. The face landmark model cannot be had, so detection finds no faces.
 */
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

/** Wraps a Bitmap as an MPImage. */
public final class BitmapImageBuilder {
    private final Bitmap bitmap;

    public BitmapImageBuilder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public MPImage build() {
        return new MPImage(bitmap);
    }
}
