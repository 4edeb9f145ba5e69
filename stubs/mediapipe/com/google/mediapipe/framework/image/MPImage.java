/*
 * Stand-in for MediaPipe tasks-vision, which no registry here serves: only the members that
 * FaceDetector calls. The face landmark model cannot be had, so detection finds no faces.
 */
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

/** An image handed to a task. */
public class MPImage {
    private final Bitmap bitmap;

    MPImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
