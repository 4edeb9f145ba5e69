/*
 * Stand-in for MediaPipe tasks-vision, which no registry here serves: only the members that
 * FaceDetector calls. The face landmark model cannot be had, so detection finds no faces.
 */
package com.google.mediapipe.tasks.components.containers;

/** A landmark point in image coordinates from 0 to 1. */
public final class NormalizedLandmark {
    private final float x;
    private final float y;

    public NormalizedLandmark(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
