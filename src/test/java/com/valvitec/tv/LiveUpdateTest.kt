/*
 * Drives MainActivity under Robolectric against a StandInServer and checks what each WebSocket
 * message type does, then checks the self-update from version offer to installer intent. Every
 * test gets fresh fields: a media folder holding a 5000-byte app.apk, a started server, a paired
 * token, and the screen id the server reports for that token. Messages reach the screen through
 * the server's admin route, which forwards them over the screen's open socket, so a test must wait
 * for that socket before pushing. Outcomes are awaited on view state and on the server's request
 * records. The only fixed delays are used to show that something did not happen.
 */
package com.valvitec.tv

import android.content.Intent
import com.google.gson.JsonParser
import com.valvitec.tv.TestSupport.call
import com.valvitec.tv.TestSupport.itemJson
import com.valvitec.tv.TestSupport.launch
import com.valvitec.tv.TestSupport.pairScreen
import com.valvitec.tv.TestSupport.playlistJson
import com.valvitec.tv.TestSupport.shown
import com.valvitec.tv.TestSupport.waitUntil
import com.valvitec.tv.server.StandInServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The WebSocket's messages and the self-update. */
@RunWith(RobolectricTestRunner::class)
class LiveUpdateTest {
    /**
     * The bytes follow a repeating pattern of it * 7 cut to a byte, so the byte-for-byte
     * comparison in the install test catches a truncated or shifted download.
     */
    private val media = TestSupport.mediaDir().apply { File(this, "app.apk").writeBytes(ByteArray(5000) { (it * 7).toByte() }) }
    private val server = StandInServer(media).start()
    private val token = pairScreen(server)
    /**
     * The audio route is keyed by this screen id, not by the token, so the id is read once from
     * the server's token lookup.
     */
    private val screenId = JsonParser.parseString(call(server, "GET", "/api/screens/token/$token")).asJsonObject.get("id").asString
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * Returns only after the server counts exactly one socket for the token, so no message pushed
     * afterwards can arrive before the channel exists.
     */
    private fun connected(): MainActivity = launch(server, token).get().also {
        waitUntil("live channel open") { server.socketCount(token) == 1 }
    }

    private fun push(message: String) = call(server, "POST", "/admin/ws/$token", message)

    private fun MainActivity.page() = shadowOf(webView).lastLoadedUrl

    private fun webPlaylist(id: String, vararg pages: String) = call(server, "POST", "/admin/playlist",
        playlistJson(id, *pages.mapIndexed { i, page -> itemJson(page, "web", "https://example.org/$page", i + 1, 30) }.toTypedArray()))

    @Test
    fun everyMessageTypeHasItsEffect() {
        webPlaylist("p1", "a", "b", "c")
        webPlaylist("p2", "x")
        call(server, "POST", "/admin/screen/$token", """{"playlistId":"p1"}""")
        val a = connected()
        waitUntil("p1 playing") { a.page() == "https://example.org/a" }

        // The items last 30 each, so 65 elapsed seconds fall in the third item: index 2, page c.
        call(server, "POST", "/admin/sync/p1", """{"elapsed":65}""")
        push("""{"type":"sync_update","playlistId":"p1"}""")
        waitUntil("jump to the server's index") { a.currentIndex == 2 && a.page() == "https://example.org/c" }
        // p2 is not the playlist being played, so its sync answer must be ignored. The test waits
        // until that answer is fetched, runs the main looper 500 ms, and checks that the index is
        // still 2.
        call(server, "POST", "/admin/sync/p2", """{"elapsed":0}""")
        push("""{"type":"sync_update","playlistId":"p2"}""")
        waitUntil("stale answer fetched") { server.recorded("/api/sync/p2").isNotEmpty() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(2, a.currentIndex)

        // The switch must change both the shown page and lastScheduleKey. A null playlistId then
        // empties the playlist and brings up the empty view.
        push("""{"type":"switch_playlist","playlistId":"p2"}""")
        waitUntil("switched") { a.page() == "https://example.org/x" && a.lastScheduleKey == "p2" }
        push("""{"type":"switch_playlist","playlistId":null}""")
        waitUntil("cleared") { shown(a.emptyView) && a.playlist.isEmpty() }

        // config_update names no playlist and makes the activity reload the screen, so the
        // server's assignment is set back to p1 before the push.
        call(server, "POST", "/admin/screen/$token", """{"playlistId":"p1"}""")
        push("""{"type":"config_update"}""")
        waitUntil("reloaded") { a.page() == "https://example.org/a" && a.lastScheduleKey == "p1" }

        // The payload is a JSON string nested inside the message, hence the escaped quotes.
        // Success is seen only as a completion record with this id and status done.
        push("""{"type":"command","id":"ws-1","commandType":"set_volume","payload":"{\"volume\":20}"}""")
        waitUntil("command completed") { server.completions.any { it.get("id").asString == "ws-1" && it.get("status").asString == "done" } }

        // The file must exist before the audio config names it. The activity has to restart its
        // audio player on song.wav and take "pulse" as its visual effect.
        File(media, "song.wav").writeBytes(TestSupport.wav(40 * 60_000, rate = 4000, bytes = 1))
        call(server, "POST", "/admin/audio/$screenId", """{"visualEffect":"pulse","volume":60,"tracks":[{"id":"s","title":"s","url":"/media/song.wav","duration":0}]}""")
        push("""{"type":"audio_update"}""")
        waitUntil("audio restarted") { a.audioPlayer?.currentMediaItem?.localConfiguration?.uri?.lastPathSegment == "song.wav" }
        assertEquals("pulse", a.currentVisualEffect)
    }

    @Test
    fun socketClosedByTheServerReconnectsAndPollingWaitsWhileOpen() {
        // While the socket is open, polling for pending commands must stop. The poll count is
        // taken after the first poll and must not grow across two heartbeats, waited for in 1 s
        // steps.
        connected()
        waitUntil("the poll at start") { server.recorded("/api/screens/$token/pending-commands").isNotEmpty() }
        val polls = server.recorded("/api/screens/$token/pending-commands").size
        waitUntil("40 s of open channel", stepMs = 1000) { server.recorded("/api/device/heartbeat").size >= 2 }
        assertEquals(polls, server.recorded("/api/screens/$token/pending-commands").size)

        // After the server closes the socket, a reconnect shows as a second /ws request with one
        // socket open again.
        call(server, "POST", "/admin/ws/$token/close")
        waitUntil("reconnected", stepMs = 500) { server.socketCount(token) == 1 && server.recorded("/ws").size == 2 }
    }

    /**
     * The offer is for version code 30 with app.apk as its file. The sha256 key appears in the
     * JSON only when a value is passed.
     */
    private fun offer(autoUpgrade: Boolean = true, sha256: String? = null) = call(server, "POST", "/admin/version",
        """{"versionName":"2.2.0","versionCode":30,"file":"app.apk","autoUpgrade":$autoUpgrade""" +
            (sha256?.let { ""","sha256":"$it"""" } ?: "") + "}")

    @Test
    fun offeredVersionIsDownloadedCheckedAndInstalled() {
        // The check-version query carries the token, platform and versionCode 22. The offer then
        // has to be downloaded to cacheDir/ota.apk byte for byte and handed to an ACTION_VIEW
        // intent with the package-archive type.
        offer()
        val a = launch(server, token).get()
        waitUntil("installer started") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertArrayEquals(File(media, "app.apk").readBytes(), File(a.cacheDir, "ota.apk").readBytes())
        assertEquals("/api/app/check-version?token=$token&platform=android&versionCode=22", server.recorded("/api/app/check-version")[0].path)
    }

    @Test
    fun wrongSha256DeletesTheFileAndInstallsNothing() {
        // When a digest is given, the activity must log "SHA-256 mismatch" once the apk is
        // fetched, delete ota.apk and start no activity.
        offer(sha256 = "0".repeat(64))
        val a = launch(server, token).get()
        waitUntil("apk downloaded") { server.recorded("/media/app.apk").isNotEmpty() }
        waitUntil("checked", timeoutMs = 2000) { a.logger.getLog().contains("SHA-256 mismatch") }
        assertFalse(File(a.cacheDir, "ota.apk").exists())
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun noUpdateWithoutAutoUpgrade() {
        // With autoUpgrade false the version is still checked, and the 500 ms idle gives a
        // download time to begin before the test asserts that none did.
        offer(autoUpgrade = false)
        launch(server, token)
        waitUntil("version checked") { server.recorded("/api/app/check-version").isNotEmpty() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(0, server.recorded("/media/app.apk").size)
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
