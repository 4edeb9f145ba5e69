/*
 * Drives MainActivity's camera audience measurement under Robolectric against a StandInServer,
 * with CameraShotShadow counting stills and ShadowCameraManager simulating camera loss. Each test
 * pairs a screen, launches the activity and steps the main looper with idle(), so delayed reopens
 * and reports run without real waiting. Together the tests check that stills are taken only with
 * the CAMERA permission, that stop() halts capture, that a disconnect and an error reopen the
 * camera after different delays, and that the report's dwell time, face count and age ranges
 * follow the frames passed to onFrame.
 */
package com.valvitec.tv

import android.Manifest
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Looper
import com.google.gson.JsonParser
import com.valvitec.tv.TestSupport.launch
import com.valvitec.tv.TestSupport.pairScreen
import com.valvitec.tv.TestSupport.waitUntil
import com.valvitec.tv.host.CameraShotShadow
import com.valvitec.tv.host.JpegFrameShadow
import com.valvitec.tv.server.StandInServer
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraManager

/** Audience measurement by camera. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraShotShadow::class, JpegFrameShadow::class])
class AudienceTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and pairing, and
     * stop() closes that server afterwards.
     */
    private val server = StandInServer().start()
    private val token = pairScreen(server)
    private val app = RuntimeEnvironment.getApplication()
    private val cameras = app.getSystemService(CameraManager::class.java)

    @Before
    fun camera() {
        // captures lives on the shadow class, not on a test instance, so it is reset here to keep
        // one test's count out of the next.
        CameraShotShadow.captures = 0
        // Gives the activity a front camera to open; without one, no still can be taken.
        CameraShotShadow.addFrontCamera(app)
    }

    @After
    fun stop() = server.stop()

    /**
     * Runs main-looper tasks that fall due within ms milliseconds of simulated time, which is how
     * the tests step past delayed retries.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    @Test
    fun framesReachTheDetectorAndEachPeriodIsReported() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val a = launch(server, token).get()
        waitUntil("first still") { CameraShotShadow.captures >= 1 }
        waitUntil("a minute's report", stepMs = 500) { server.recorded("/api/audience/device/").isNotEmpty() }
        // By the time the first report arrives, at least ten stills must have been taken.
        assertTrue(CameraShotShadow.captures >= 10)
        val report = JsonParser.parseString(server.recorded("/api/audience/device/")[0].body).asJsonObject
        assertEquals(a.audienceManager!!.screenId, report.get("screenId").asString)
        // The stills from JpegFrameShadow are expected to contain no faces.
        assertEquals(0, report.get("faceCount").asInt)

        a.audienceManager!!.stop()
        val shots = CameraShotShadow.captures
        // Twenty simulated seconds pass after stop(), and the count sampled just before must not
        // change.
        idle(20_000)
        assertEquals(shots, CameraShotShadow.captures)
    }

    @Test
    fun withoutThePermissionNoCameraOpens() {
        // CAMERA is not granted in this test.
        launch(server, token)
        waitUntil("screen loaded") { server.recorded("/api/screens/token/").isNotEmpty() }
        idle(20_000)
        assertEquals(0, CameraShotShadow.captures)
    }

    @Test
    fun disconnectReopensAfterFiveSecondsAndErrorAfterTen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val a = launch(server, token).get()
        waitUntil("first still") { CameraShotShadow.captures >= 1 }

        shadowOf(cameras).triggerDisconnect()
        idle(100)
        val shots = CameraShotShadow.captures
        // 100 + 4800 = 4900 ms after the disconnect there is still no new still; 300 ms later
        // there is exactly one, which places the reopen between 4.9 and 5.2 s.
        idle(4800)
        assertEquals(shots, CameraShotShadow.captures)
        idle(300)
        assertEquals(shots + 1, CameraShotShadow.captures)

        // lastDevice is a private static field, read by reflection to get the CameraDevice that
        // onError takes as its argument.
        val device = ShadowCameraManager::class.java.getDeclaredField("lastDevice").apply { isAccessible = true }.get(null) as CameraDevice
        a.audienceManager!!.cameraCallback.onError(device, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE)
        val before = CameraShotShadow.captures
        // Same pattern: no still at 9800 ms, one at 10100 ms, so after an error the reopen comes
        // at about ten seconds.
        idle(9800)
        assertEquals(before, CameraShotShadow.captures)
        idle(300)
        assertEquals(before + 1, CameraShotShadow.captures)
    }

    @Test
    fun dwellIsTheTimeBetweenTheFirstAndLastDetectionWithFaces() {
        val a = launch(server, token).get()
        waitUntil("screen loaded") { a.audienceManager != null }
        val m = a.audienceManager!!
        // Builds FaceData with count in its first two fields and under the "26-35" age range,
        // detected at time at.
        fun face(count: Int, at: Long) = FaceDetector.FaceData(count, count, 0, mapOf("26-35" to count), at)
        // Frames without faces must neither start nor end the dwell span.
        m.onFrame(face(0, 0))
        m.onFrame(face(1, 1_000_000))
        m.onFrame(face(3, 1_004_000))
        m.onFrame(face(0, 0))
        m.onFrame(face(2, 1_012_500))
        // Sends the report at once instead of waiting for the period.
        m.report()
        waitUntil("report") { server.recorded("/api/audience/device/").isNotEmpty() }
        val report = JsonParser.parseString(server.recorded("/api/audience/device/")[0].body).asJsonObject
        // Faces were first seen at 1_000_000 and last at 1_012_500, 12_500 apart; the report gives
        // 12, so the span is taken as milliseconds and the half second is dropped.
        assertEquals(12, report.get("dwellTime").asInt)
        // 3 is the largest count seen; neither the sum 1 + 3 + 2 = 6 nor the last value 2 would
        // pass.
        assertEquals(3, report.get("faceCount").asInt)
        assertEquals(3, report.getAsJsonObject("ageRanges").get("26-35").asInt)
    }
}
