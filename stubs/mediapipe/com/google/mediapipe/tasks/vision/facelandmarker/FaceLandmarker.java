/*
 * Stand-in for MediaPipe tasks-vision, which no registry here serves: only the members that
 * FaceDetector calls. The face landmark model cannot be had, so detection finds no faces.
 */
package com.google.mediapipe.tasks.vision.facelandmarker;

import android.content.Context;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import java.util.Collections;

/** Finds faces and their landmarks in an image. */
public final class FaceLandmarker implements AutoCloseable {
    private final FaceLandmarkerOptions options;
    private boolean closed;

    private FaceLandmarker(FaceLandmarkerOptions options) {
        this.options = options;
    }

    public static FaceLandmarker createFromOptions(Context context, FaceLandmarkerOptions options) {
        // The context is unused and no model file is read, so creation succeeds even without the
        // model, where MediaPipe loads it and fails on a missing asset.
        return new FaceLandmarker(options);
    }

    /** Without the model no face is found. */
    public FaceLandmarkerResult detect(MPImage image) {
        if (closed) throw new IllegalStateException("FaceLandmarker is closed");
        return new FaceLandmarkerResult(Collections.emptyList());
    }

    @Override
    public void close() {
        closed = true;
    }

    public static final class FaceLandmarkerOptions {
        final BaseOptions baseOptions;
        final int numFaces;

        private FaceLandmarkerOptions(BaseOptions baseOptions, int numFaces) {
            this.baseOptions = baseOptions;
            this.numFaces = numFaces;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private BaseOptions baseOptions;
            private int numFaces = 1;

            public Builder setBaseOptions(BaseOptions baseOptions) {
                this.baseOptions = baseOptions;
                return this;
            }

            public Builder setNumFaces(int numFaces) {
                this.numFaces = numFaces;
                return this;
            }

            /**
             * This stub drops these three confidence thresholds, while MediaPipe keeps them in its
             * options.
             */
            public Builder setMinFaceDetectionConfidence(float confidence) {
                return this;
            }

            public Builder setMinFacePresenceConfidence(float confidence) {
                return this;
            }

            public Builder setMinTrackingConfidence(float confidence) {
                return this;
            }

            public FaceLandmarkerOptions build() {
                return new FaceLandmarkerOptions(baseOptions, numFaces);
            }
        }
    }
}
