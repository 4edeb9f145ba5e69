/*
 * Part of the stand-in for the TV device (stubs/host): a camera. Robolectric's Camera2 opens and
 * takes capture requests but gives no frames; with these shadows each still capture posts a frame
 * to the request's targets, and the frame holds a JPEG of the camera's size. The launcher adds the
 * camera with -Dcamera=true; tests add it themselves.
 */
package com.valvitec.tv.host

import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.media.Image
import android.os.Handler
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader

/** Each still capture posts a frame to the request's targets. */
@Implements(CameraCaptureSessionImpl::class)
class CameraShotShadow : ShadowCameraCaptureSessionImpl() {
    @Implementation
    override fun capture(request: CaptureRequest, listener: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        captures++
        request.targets.forEach { surface -> surface.unlockCanvasAndPost(surface.lockCanvas(null)) }
        return super.capture(request, listener, handler)
    }

    companion object {
        @Volatile var captures = 0

        /** Gives the device a front camera, id "1". */
        fun addFrontCamera(context: Context) {
            val front = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
            shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("1", front)
        }
    }
}

/** A captured frame holds a JPEG of the camera's size. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class JpegFrameShadow : ShadowImageReader.ShadowSurfaceImage() {
    @Implementation
    fun getPlanes(): Array<Image.Plane> = arrayOf(object : Image.Plane() {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
    })

    companion object {
        val jpeg: ByteArray = ByteArrayOutputStream().also {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }.toByteArray()
    }
}
