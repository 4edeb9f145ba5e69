/*
 * Covers the remote commands MainActivity takes from StandInServer: a test queues a command
 * through the admin route, waits for the activity to post its completion, then checks status and
 * result together with the effect on the activity, its files, system services or started intents.
 * start() waits for the loaded screen, the first command poll and exactly one live channel, so
 * commands queued after it reach a running screen; one test instead queues before launch to check
 * that the first poll picks it up. FailingPixelCopy makes screen capture fail and UsbDriveShadow
 * mounts drive folders the tests create. The last test collects the reasons reported for bad
 * payloads, missing data and failing uploads.
 */
package com.valvitec.tv

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Handler
import android.view.PixelCopy
import android.view.Window
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valvitec.tv.TestSupport.call
import com.valvitec.tv.TestSupport.intercept
import com.valvitec.tv.TestSupport.itemJson
import com.valvitec.tv.TestSupport.launch
import com.valvitec.tv.TestSupport.pairScreen
import com.valvitec.tv.TestSupport.playlistJson
import com.valvitec.tv.TestSupport.shown
import com.valvitec.tv.TestSupport.waitUntil
import com.valvitec.tv.host.UsbDriveShadow
import com.valvitec.tv.server.StandInServer
import java.io.File
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A window whose pixels cannot be copied. */
@Implements(PixelCopy::class)
class FailingPixelCopy {
    companion object {
        @JvmStatic
        @Implementation
        fun request(source: Window, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, handler: Handler) {
            // Every copy request fails with ERROR_UNKNOWN, reported through the given handler
            // after the call returns.
            handler.post { listener.onPixelCopyFinished(PixelCopy.ERROR_UNKNOWN) }
        }
    }
}

/** Remote commands, polled from the stand-in and completed back to it. Never "reboot". */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbDriveShadow::class])
class CommandsTest {
    /**
     * 4096 bytes of the repeating 0..255 pattern (toByte wraps), so the downloaded copy can be
     * compared byte for byte.
     */
    private val media = TestSupport.mediaDir().apply { File(this, "app.apk").writeBytes(ByteArray(4096) { it.toByte() }) }
    private val server = StandInServer(media).start()
    private val token = pairScreen(server)
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.stop()
        // drives is held by the shadow class, so it is cleared to keep one test's drives out of
        // the next.
        UsbDriveShadow.drives.clear()
    }

    private fun start(): MainActivity = launch(server, token).get().also {
        waitUntil("screen loaded, first poll and live channel") {
            // socketCount(token) == 1 requires exactly one open live connection for this token.
            shown(it.emptyView) && server.recorded("/api/screens/$token/pending-commands").isNotEmpty() && server.socketCount(token) == 1
        }
    }

    /** Queues a command through the stand-in's admin call and waits for its completion. */
    private fun command(type: String, payload: String? = null): Pair<String, String?> {
        val body = JsonObject().apply {
            addProperty("type", type)
            // Commands without a payload send no payload field at all.
            payload?.let { addProperty("payload", it) }
        }
        val id = JsonParser.parseString(call(server, "POST", "/admin/command/$token", body.toString())).asJsonObject.get("id").asString
        // stepMs = 500 because a completion needs a poll, the work and a post back.
        waitUntil("completion of $type", stepMs = 500) { server.completions.any { it.get("id").asString == id } }
        val c = server.completions.first { it.get("id").asString == id }
        // Every completion must name the screen it came from.
        assertEquals(token, c.get("deviceToken").asString)
        // result is null when the completion carries none.
        return c.get("status").asString to c.get("result")?.asString
    }

    private fun usbDrive(withPlaylist: Boolean = true): File {
        // nanoTime gives each drive its own folder inside media.
        val root = File(media, "usb-" + System.nanoTime())
        File(root, "MONOLIT/content").mkdirs()
        // The drive's only content file is a copy of the served pic.png named u1.png.
        File(media, "pic.png").copyTo(File(root, "MONOLIT/content/u1.png"))
        // The playlist entry u1 points at u1.png through originalUrl, tying it to the copied file.
        if (withPlaylist) File(root, "MONOLIT/playlist.json").writeText(
            """{"playlistId":"usb","name":"USB","items":[{"contentId":"u1","title":"u1","type":"image","localPath":"","originalUrl":"u1.png","duration":1}]}""")
        UsbDriveShadow.drives += root
        return root
    }

    @Test
    fun clearCacheQueuedBeforeStartEmptiesTheCaches() {
        // Files in cacheDir and in filesDir/offline, the folder OfflineManager downloads into, are
        // placed before launch.
        File(app.cacheDir, "old.tmp").writeText("x")
        File(app.filesDir, "offline").mkdirs()
        File(app.filesDir, "offline/x.png").writeText("x")
        // Queued before launch, so the command reaches the activity through its first poll.
        call(server, "POST", "/admin/command/$token", """{"type":"clear_cache"}""")
        val a = start()
        waitUntil("completion") { server.completions.isNotEmpty() }
        assertEquals("done", server.completions[0].get("status").asString)
        assertTrue(a.cacheDir.listFiles().isNullOrEmpty())
        assertFalse(File(a.filesDir, "offline/x.png").exists())
    }

    @Test
    @Config(qualifiers = "land")
    fun portraitOnALandscapeDisplayRotatesAndScalesTheViews() {
        val a = start()
        assertEquals("done" to null, command("set_orientation", """{"orientation":"portrait"}"""))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        val dm = a.resources.displayMetrics
        for (v in listOf(a.playerView, a.webView, a.imageView)) {
            assertEquals(90f, v.rotation)
            // Each view is turned 90° and scaled by height / width; an 800×480 display, for
            // example, gives 480 / 800 = 0.6.
            assertEquals(dm.heightPixels.toFloat() / dm.widthPixels, v.scaleX, 0.001f)
        }
        assertEquals("done" to null, command("set_orientation", """{"orientation":"reverse_landscape"}"""))
        // reverse_landscape turns the views 180° and keeps scale 1, since width and height do not
        // swap.
        assertEquals(180f, a.webView.rotation)
        assertEquals(1f, a.webView.scaleX)
    }

    @Test
    fun setVolumeSetsTheMusicStream() {
        start()
        assertEquals("done" to null, command("set_volume", """{"volume":40}"""))
        val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The percentage maps onto the stream's range with integer division: a maximum of 15 at 40
        // gives 15 * 40 / 100 = 6.
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 40 / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun logsAreUploadedAsDiagnostics() {
        val a = start()
        // A heartbeat's telemetry may come after the upload: the last record with a log is read.
        fun lastLog() = server.recorded("/api/device/diagnostics").last { it.body.contains("\"logcat\"") }.body
        a.logger.i("TEST", "marker line")
        assertEquals("done" to null, command("logcat"))
        val full = lastLog()
        // The uploaded log carries a header, the marker line and only the first 8 characters of
        // the token.
        assertTrue(full, full.contains("Лог с") && full.contains("marker line") && full.contains("Token: ${token.take(8)}"))
        assertEquals("done" to null, command("system_logcat"))
        assertTrue(lastLog().contains("Лог приложения"))

        // Past their caps both logs keep their newest lines and drop the oldest.
        val old = "old line ".repeat(40) + "\n"
        // 1500 lines of 361 characters, over half a megabyte, which the test expects to exceed the
        // log's cap, so the oldest line must be gone once a new line is logged.
        File(a.filesDir, "monolit.log").writeText("oldest\n" + old.repeat(1500))
        a.logger.i("TEST", "newest app line")
        val appLog = a.logger.getLog()
        assertTrue(appLog.contains("newest app line") && !appLog.contains("oldest"))
        // The system log file gets the same treatment, with its newest line last.
        File(a.filesDir, "app_logcat.log").writeText("oldest\n" + old.repeat(1500) + "newest logcat line\n")
        assertEquals("done" to null, command("system_logcat"))
        val sent = lastLog()
        assertTrue(sent.contains("Лог приложения") && sent.contains("newest logcat line") && !sent.contains("oldest"))
    }

    @Test
    fun screenshotIsUploadedAndItsUrlReported() {
        start()
        val (status, url) = command("screenshot")
        assertEquals("done", status)
        // The reported url points into the server's /screenshots/ path.
        assertTrue(url!!.startsWith("${server.baseUrl}/screenshots/"))
        // Fetching it back shows the upload stored a PNG.
        val png = TestSupport.call(server, "GET", url.removePrefix(server.baseUrl))
        assertTrue(png.startsWith("\uFFFDPNG"))
        // The same url must also reach the diagnostics as screenshotUrl.
        waitUntil("URL in the diagnostics") { server.recorded("/api/device/diagnostics").any { it.body.contains("\"screenshotUrl\":\"$url\"") } }
    }

    @Test
    @Config(shadows = [UsbDriveShadow::class, FailingPixelCopy::class])
    fun screenshotCaptureFailureIsReported() {
        start()
        // A failed capture completes as failed with its reason text.
        assertEquals("failed" to "V164: capture null + permFlag=false", command("screenshot"))
    }

    @Test
    fun updateDownloadsTheApkAndStartsItsInstall() {
        val a = start()
        val (status, result) = command("update_app", """{"url":"${server.baseUrl}/media/app.apk","version":"2.2.0"}""")
        // The result pairs the running version with the version from the payload.
        assertEquals("done" to "2.1.12 -> 2.2.0", status to result)
        // The download lands in cacheDir/update.apk with the served bytes unchanged.
        assertArrayEquals(File(media, "app.apk").readBytes(), File(a.cacheDir, "update.apk").readBytes())
        waitUntil("installer started") { shadowOf(app).peekNextStartedActivity() != null }
        // The install intent opens the file as an APK through the app's FileProvider authority,
        // granting read access and starting a new task.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.valvitec.tv.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0 && install.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun switchPlaylistPlaysTheNewOneOrClears() {
        // Registers playlist p2, with one web item, before launch.
        call(server, "POST", "/admin/playlist", playlistJson("p2", itemJson("w2", "web", "https://example.org/two", 1, 30)))
        val a = start()
        assertEquals("done" to null, command("switch_playlist", """{"playlistId":"p2"}"""))
        // lastScheduleKey equal to p2 shows the activity adopted the new playlist.
        waitUntil("new playlist") { shadowOf(a.webView).lastLoadedUrl == "https://example.org/two" && a.lastScheduleKey == "p2" }

        // A payload without playlistId clears the playlist and loads a message page through
        // loadDataWithBaseURL.
        assertEquals("done" to null, command("switch_playlist", "{}"))
        assertTrue(a.playlist.isEmpty())
        assertTrue(shadowOf(a.webView).lastLoadDataWithBaseURL.data.contains("Плейлист сброшен"))
    }

    @Test
    fun restartAppStartsTheLaunchIntentAndFinishes() {
        val a = start()
        assertEquals("done" to null, command("restart_app"))
        waitUntil("restarted") { a.isFinishing }
        // The restart starts SplashActivity before this activity finishes.
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun usbCommandsCopyThenPlay() {
        usbDrive()
        val a = start()
        assertEquals("done" to null, command("sync_usb"))
        // sync_usb copies the drive's content and then plays it.
        waitUntil("USB playback") { a.isPlayingFromUsb && shown(a.imageView) }
        // With the flag and playlist reset, play_usb must rebuild both from the earlier copy.
        a.isPlayingFromUsb = false
        a.playlist = emptyList()
        assertEquals("done" to null, command("play_usb"))
        assertTrue(a.isPlayingFromUsb)
        assertEquals(listOf("u1"), a.playlist.map { it.contentId })
    }

    @Test
    fun failuresAreReportedWithTheirReason() {
        start()
        // No drive is mounted yet, and nothing has been copied.
        assertEquals("failed" to "USB не найден", command("sync_usb"))
        assertEquals("failed" to "Нет скопированных файлов на USB", command("play_usb"))
        usbDrive(withPlaylist = false)
        // A drive without playlist.json fails with its own reason.
        assertEquals("failed" to "Нет playlist.json на USB", command("sync_usb"))
        // update_app without a url fails, echoing the payload in its reason.
        assertEquals("failed" to "V164: url is null, payload={\"version\":\"3\"}", command("update_app", """{"version":"3"}"""))
        assertEquals("failed" to "Плейлист не найден", command("switch_playlist", """{"playlistId":"nope"}"""))
        // A payload that is not JSON fails with a result starting with the exception's name.
        val (status, error) = command("set_orientation", "not json")
        assertEquals("failed", status)
        assertTrue(error, error!!.startsWith("JsonSyntaxException"))
        // Answering the diagnostics upload with 500 makes both log commands report failure.
        intercept(server) { if (it.path == "/api/device/diagnostics") MockResponse().setResponseCode(500) else null }
        assertEquals("failed" to "System logcat upload failed", command("system_logcat"))
        assertEquals("failed" to "Logcat upload failed", command("logcat"))
    }
}
