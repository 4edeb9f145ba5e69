package com.valvitec.tv

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.ImageReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Measures the audience in front of the screen: a still from the camera every 5 s goes through
 * the FaceDetector, and every 60 s the period's figures are sent for the screen.
 */
class AudienceManager(private val activity: MainActivity, val screenId: String) {

    private val handler = activity.handler
    private val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private var detector: FaceDetector? = null
    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var reader: ImageReader? = null
    private var running = false

    // The period's figures: the frame with the most faces, and the first and last time faces were seen.
    private var frames = 0
    private var most: FaceDetector.FaceData? = null
    private var firstSeen = 0L
    private var lastSeen = 0L

    private val captureTask = object : Runnable {
        override fun run() {
            capture()
            handler.postDelayed(this, 5000)
        }
    }
    private val reportTask = object : Runnable {
        override fun run() {
            report()
            handler.postDelayed(this, 60_000)
        }
    }
    private val reopenTask = Runnable { openCamera() }

    /** Starts measuring, only with the CAMERA permission. */
    fun start() {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.logger.w("AUDIENCE", "No camera permission")
            return
        }
        running = true
        detector = FaceDetector(activity)
        openCamera()
        handler.postDelayed(reportTask, 60_000)
    }

    /** Opens the front camera, else the first one, with a 640×480 JPEG reader. */
    fun openCamera() {
        if (!running) return
        try {
            val ids = cameraManager.cameraIdList
            val id = ids.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT
            } ?: ids.firstOrNull() ?: return
            val r = ImageReader.newInstance(640, 480, ImageFormat.JPEG, 2)
            r.setOnImageAvailableListener({ onImage(it) }, handler)
            reader = r
            cameraManager.openCamera(id, cameraCallback, handler)
        } catch (e: Exception) {
            activity.logger.e("AUDIENCE", "Camera failed: ${e.message}")
        }
    }

    internal val cameraCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(device: CameraDevice) {
            camera = device
            val surface = reader?.surface ?: return
            device.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(s: CameraCaptureSession) {
                    session = s
                    handler.post(captureTask)
                }

                override fun onConfigureFailed(s: CameraCaptureSession) {
                    activity.logger.e("AUDIENCE", "Capture session failed")
                }
            }, handler)
        }

        override fun onDisconnected(device: CameraDevice) {
            closeCamera()
            handler.postDelayed(reopenTask, 5000)
        }

        override fun onError(device: CameraDevice, error: Int) {
            activity.logger.e("AUDIENCE", "Camera error $error")
            closeCamera()
            handler.postDelayed(reopenTask, 10_000)
        }
    }

    private fun capture() {
        val c = camera ?: return
        val s = session ?: return
        val r = reader ?: return
        try {
            val request = c.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply { addTarget(r.surface) }.build()
            s.capture(request, null, handler)
        } catch (e: Exception) {
            activity.logger.e("AUDIENCE", "Capture failed: ${e.message}")
        }
    }

    private fun onImage(r: ImageReader) {
        val image = r.acquireLatestImage() ?: return
        val bytes = try {
            val buffer = image.planes[0].buffer
            ByteArray(buffer.remaining()).also { buffer.get(it) }
        } catch (e: Exception) {
            null
        } finally {
            image.close()
        }
        if (bytes == null) return
        activity.scope.launch {
            val data = withContext(Dispatchers.IO) {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { detector?.detect(it) }
            }
            if (data != null) onFrame(data)
        }
    }

    /** Adds a detection to the period. */
    internal fun onFrame(data: FaceDetector.FaceData) {
        frames++
        if (data.faceCount >= (most?.faceCount ?: 0)) most = data
        if (data.faceCount > 0) {
            if (firstSeen == 0L) firstSeen = data.dwellTimeMs
            lastSeen = data.dwellTimeMs
        }
    }

    /** Sends the period's figures, when it had any frame, and starts a new period. */
    internal fun report() {
        val top = most ?: return
        val dwell = ((lastSeen - firstSeen) / 1000).toInt()
        activity.logger.i("AUDIENCE", "$frames frames, up to ${top.faceCount} faces, dwell $dwell s")
        frames = 0
        most = null
        firstSeen = 0L
        lastSeen = 0L
        activity.scope.launch {
            activity.sendAudience(screenId, top.faceCount, top.genderM, top.genderF, top.ageRanges, dwell)
        }
    }

    private fun closeCamera() {
        handler.removeCallbacks(captureTask)
        try {
            session?.close()
            camera?.close()
            reader?.close()
        } catch (e: Exception) {
            activity.logger.w("AUDIENCE", "Close failed: ${e.message}")
        }
        session = null
        camera = null
        reader = null
    }

    /** Closes the camera, its reader and the detector. */
    fun stop() {
        running = false
        handler.removeCallbacks(reportTask)
        handler.removeCallbacks(reopenTask)
        closeCamera()
        detector?.close()
        detector = null
    }
}
