/*
 * Runs MediaPipe's face landmarker on a bitmap and reduces the result to counts of faces, a
 * two-way gender split and age buckets. The landmarker is built once in the constructor from a
 * bundled model asset. If that fails, the object still exists but detect returns null on every
 * call. Both estimators read only landmark coordinates from the same result. close releases the
 * landmarker, after which detect also returns null.
 */
package com.valvitec.tv

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult

class FaceDetector(context: Context) {

    companion object {
        private const val TAG = "FaceDetector"
    }

    /**
     * This is null when construction failed or after close, and detect checks it before every use.
     */
    private var faceLandmarker: FaceLandmarker? = null
    private var lastResult: FaceLandmarkerResult? = null

    init {
        try {
            val baseOptions = BaseOptions.builder()
                .setModelAssetPath("face_landmarker.task")
                .build()

            val options = FaceLandmarker.FaceLandmarkerOptions.builder()
                .setBaseOptions(baseOptions)
                .setNumFaces(5)
                .setMinFaceDetectionConfidence(0.5f)
                .setMinFacePresenceConfidence(0.5f)
                .setMinTrackingConfidence(0.5f)
                .build()

            // The application context is passed so the landmarker does not keep the caller's
            // Context alive.
            faceLandmarker = FaceLandmarker.createFromOptions(context.applicationContext, options)
            Log.d(TAG, "FaceDetector initialized")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize FaceDetector: ${e.message}")
            faceLandmarker = null
        }
    }

    fun detect(bitmap: Bitmap): FaceData? {
        if (faceLandmarker == null) return null
        // Any exception from building the image or running the model is logged and returned as
        // null rather than thrown.
        try {
            val mpImage = BitmapImageBuilder(bitmap).build()
            val result = faceLandmarker!!.detect(mpImage)
            lastResult = result

            val faceCount = result.faceLandmarks().size
            if (faceCount == 0) {
                // With no faces the age map is empty. With one or more faces the map always
                // carries all five buckets, even when they are zero.
                return FaceData(faceCount = 0, genderM = 0, genderF = 0, ageRanges = emptyMap(), dwellTimeMs = 0)
            }

            val (genderM, genderF) = estimateGenders(result)
            val ageRanges = estimateAges(result)

            return FaceData(
                faceCount = faceCount,
                genderM = genderM,
                genderF = genderF,
                ageRanges = ageRanges,
                dwellTimeMs = System.currentTimeMillis()
            )
        } catch (e: Exception) {
            Log.e(TAG, "Detection failed: ${e.message}")
            return null
        }
    }

    /**
     * Each non-empty face counts as m when the span from landmark 0 to 16 exceeds 1.1 times the
     * span from 27 to 35, and as f otherwise. For example, spans of 0.2 and 0.15 compare 0.2 with
     * 0.165, so the face counts as m.
     */
    private fun estimateGenders(result: FaceLandmarkerResult): Pair<Int, Int> {
        var m = 0
        var f = 0
        for (landmarks in result.faceLandmarks()) {
            if (landmarks.isEmpty()) continue
            // Simple gender estimation based on face geometry
            val faceWidth = Math.abs(landmarks[0].x() - landmarks[16].x())
            val jawWidth = Math.abs(landmarks[27].x() - landmarks[35].x())
            if (faceWidth > jawWidth * 1.1) m++ else f++
        }
        return Pair(m, f)
    }

    /**
     * Each face goes into a bucket by the ratio of the vertical span from landmark 10 to 152 over
     * the horizontal span from 234 to 454. For example, 0.3 / 0.251 ≈ 1.195 lands in 26-35. Faces
     * with 468 or fewer landmarks are skipped and counted in no bucket.
     */
    private fun estimateAges(result: FaceLandmarkerResult): Map<String, Int> {
        // Every key starts at zero, so each !! lookup below finds a value.
        val ranges = mutableMapOf(
            "0-17" to 0, "18-25" to 0, "26-35" to 0,
            "36-50" to 0, "51+" to 0
        )
        for (landmarks in result.faceLandmarks()) {
            if (landmarks.size <= 468) continue
            // Estimate age from face proportions
            val foreheadHeight = Math.abs(landmarks[10].y() - landmarks[152].y())
            val faceWidth = Math.abs(landmarks[234].x() - landmarks[454].x())
            // Adding 0.001 keeps the division finite when both x values coincide.
            val ratio = foreheadHeight / (faceWidth + 0.001f)

            when {
                ratio > 1.4f -> ranges["0-17"] = ranges["0-17"]!! + 1
                ratio > 1.25f -> ranges["18-25"] = ranges["18-25"]!! + 1
                ratio > 1.15f -> ranges["26-35"] = ranges["26-35"]!! + 1
                ratio > 1.05f -> ranges["36-50"] = ranges["36-50"]!! + 1
                else -> ranges["51+"] = ranges["51+"]!! + 1
            }
        }
        return ranges
    }

    data class FaceData(
        val faceCount: Int,
        val genderM: Int,
        val genderF: Int,
        val ageRanges: Map<String, Int>,
        val dwellTimeMs: Long
    )

    /**
     * A second call finds null and does nothing.
     */
    fun close() {
        faceLandmarker?.close()
        faceLandmarker = null
    }
}
