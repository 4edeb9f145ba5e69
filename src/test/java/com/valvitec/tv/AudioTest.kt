/*
 * Checks MainActivity's background audio: a track list, volume and visual effect are posted to
 * StandInServer through its admin route, then played by audioPlayer while VisualizerView draws the
 * effect. Helpers read the current track from the media item's uri, read VisualizerView's private
 * fields by reflection, and run AudioUpdateSuspendLambda on the activity's scope to apply new
 * settings on demand. The tests cover playing in order and wrapping around, skipping a failing
 * track, updates that keep the running player, renewal of the Visualizer when the player becomes
 * ready again, and the paint style left by the drawn effects.
 */
package com.valvitec.tv

import com.google.gson.JsonParser
import com.valvitec.tv.TestSupport.call
import com.valvitec.tv.TestSupport.launch
import com.valvitec.tv.TestSupport.pairScreen
import com.valvitec.tv.TestSupport.shown
import com.valvitec.tv.TestSupport.waitUntil
import com.valvitec.tv.server.StandInServer
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import androidx.media3.common.Player
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Background audio tracks with the visualizer. */
@RunWith(RobolectricTestRunner::class)
class AudioTest {
    /**
     * The files exist before the server starts. long.wav lasts 40 minutes, past the 30-minute
     * point the update test holds at; a rate of 4000 and one byte per sample keep it smaller.
     */
    private val media = TestSupport.mediaDir().apply {
        File(this, "t1.wav").writeBytes(TestSupport.wav(300))
        File(this, "t2.wav").writeBytes(TestSupport.wav(300))
        File(this, "long.wav").writeBytes(TestSupport.wav(40 * 60_000, rate = 4000, bytes = 1))
    }
    private val server = StandInServer(media).start()
    private val token = pairScreen(server)
    /**
     * The audio admin route is keyed by screen id, so the id is looked up through the token.
     */
    private val screenId = JsonParser.parseString(call(server, "GET", "/api/screens/token/$token")).asJsonObject.get("id").asString

    @After
    fun stop() = server.stop()

    // long.wav is played from its file, so that playback never waits for the network.
    private fun setAudio(effect: String, volume: Int, vararg files: String) = call(server, "POST", "/admin/audio/$screenId",
        """{"visualEffect":"$effect","volume":$volume,"tracks":[""" + files.joinToString(",") {
            // The other tracks are relative /media urls served by the server, so a name with no
            // file behind it fails to load.
            val url = if (it == "long.wav") File(media, it).toURI().toString() else "/media/$it"
            """{"id":"$it","title":"$it","artist":null,"url":"$url","duration":1}"""
        } + "]}")

    /**
     * The file name of the current item, or null while there is no player or item.
     */
    private fun MainActivity.track() = audioPlayer?.currentMediaItem?.localConfiguration?.uri?.lastPathSegment

    private fun MainActivity.effect() =
        VisualizerView::class.java.getDeclaredField("effect").apply { isAccessible = true }.get(visualizerView) as String

    /**
     * Runs the update the activity performs, so a test can apply changed server settings at once.
     */
    private fun MainActivity.audioUpdate() = scope.launch { AudioUpdateSuspendLambda(this@audioUpdate, screenId).execute() }

    @Test
    fun tracksPlayInOrderAtTheServersVolumeWithItsEffectAndWrap() {
        setAudio("wave", 40, "t1.wav", "t2.wav")
        val a = launch(server, token).get()
        // stepMs = 10 because the short tracks could start and end between slower checks.
        waitUntil("first track", stepMs = 10) { a.track() == "t1.wav" }
        // The server's volume of 40 arrives as 40 / 100 = 0.4f.
        assertEquals(0.4f, a.audioPlayer!!.volume, 0.001f)
        waitUntil("visualizer with the server's effect") { shown(a.visualizerView) && a.effect() == "wave" }
        waitUntil("second track", stepMs = 10) { a.track() == "t2.wav" }
        // An audioIndex of 2 or more with t1.wav playing shows the index went past the end of the
        // two-track list rather than back to 0.
        waitUntil("wrapped to the first", stepMs = 10) { a.track() == "t1.wav" && a.audioIndex >= 2 }
        assertTrue(!shown(a.emptyView))
    }

    @Test
    fun failingTrackIsSkippedAfterThreeSeconds() {
        setAudio("bars", 100, "missing.wav", "long.wav")
        val a = launch(server, token).get()
        // missing.wav has no file in the media folder, so loading it fails and the player holds an
        // error.
        waitUntil("failing track") { a.track() == "missing.wav" && a.audioPlayer?.playerError != null }
        // 2.5 s after the error the failing track is still current; the next wait then sees
        // long.wav, matching a skip at about three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS)
        assertEquals("missing.wav", a.track())
        waitUntil("next track") { a.track() == "long.wav" }
        // 1 is long.wav's place in the track list.
        assertEquals(1, a.audioIndex)
    }

    @Test
    fun updatesChangeTheVisibleEffectKeepPlayingAndIgnoreEmptyTrackLists() {
        setAudio("bars", 50, "long.wav")
        val a = launch(server, token).get()
        waitUntil("player created", stepMs = 10) { a.track() == "long.wav" }
        val playing = a.audioPlayer!!
        // Robolectric's audio output takes sound as fast as it comes: hold the track 30 minutes in.
        val reached = CountDownLatch(1)
        val hold = CountDownLatch(1)
        // The message runs on the playback thread once the position reaches 30 minutes; blocking
        // in hold.await keeps playback there, for up to 20 seconds, until hold is released at the
        // end of the test.
        playing.createMessage { _, _ -> reached.countDown(); hold.await(20, TimeUnit.SECONDS) }
            .setLooper(playing.playbackLooper).setPosition(30 * 60_000L).send()
        waitUntil("held while playing with its visualizer") {
            reached.count == 0L && playing.isPlaying && shown(a.visualizerView)
        }

        // The new settings change the effect and the volume (80 gives 0.8f) but must keep the same
        // player object still playing long.wav, although the new list names only t1.wav.
        setAudio("circular", 80, "t1.wav")
        a.audioUpdate()
        waitUntil("new effect on the visible visualizer", stepMs = 10) { a.effect() == "circular" }
        assertSame(playing, a.audioPlayer)
        assertEquals("long.wav", a.track())
        assertEquals(0.8f, a.audioVolume, 0.001f)

        // With an empty track list, the stored tracks and volume stay as before while the effect
        // still changes.
        setAudio("pulse", 10, *arrayOf())
        a.audioUpdate()
        waitUntil("update applied") { a.effect() == "pulse" }
        assertEquals(listOf("t1.wav"), a.audioTracks.map { it.id })
        assertEquals(0.8f, a.audioVolume, 0.001f)
        // Frees the blocked playback thread.
        hold.countDown()
    }

    @Test
    fun aNewReadyStateReleasesTheTracksVisualizer() {
        setAudio("bars", 50, "long.wav")
        val a = launch(server, token).get()
        waitUntil("track ready with its Visualizer", stepMs = 10) { a.androidVisualizer != null }
        val first = a.androidVisualizer!!
        // As after buffering or a seek: the track's player is ready again.
        AudioTrackListener(a.audioPlayer!!, a, "bars").onPlaybackStateChanged(Player.STATE_READY)
        // A second ready state creates a new Visualizer and releases the old one, so reading
        // enabled on the old one throws.
        assertNotSame(first, a.androidVisualizer)
        assertThrows(IllegalStateException::class.java) { first.enabled }
    }

    @Test
    fun effectsDrawnAfterTheCircularOneAreFilled() {
        // Gives the view the 320×180 size of the bitmap it draws into.
        val view = VisualizerView(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 320, 180) }
        val canvas = Canvas(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888))
        // paint is private; reflection reaches the Paint object the effects draw with.
        val paint = VisualizerView::class.java.getDeclaredField("paint").apply { isAccessible = true }.get(view) as Paint
        // Without audio bytes the idle variants draw, with them the realtime ones.
        for (data in listOf(ByteArray(0), ByteArray(64) { 100 })) {
            view.updateData(data)
            view.setEffect("circular")
            view.draw(canvas)
            view.setEffect("bars")
            view.draw(canvas)
            // circular is drawn first and may leave its own style on paint, so bars must set FILL
            // itself; this is checked for both the idle and the realtime variants.
            assertEquals(Paint.Style.FILL, paint.style)
        }
    }
}
