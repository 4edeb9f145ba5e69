/*
 * Checks how MainActivity keeps a playlist for offline use and how it imports content from a USB
 * folder, under Robolectric with UsbDriveShadow reporting the roots held in its drives list.
 * givePlaylist assigns a three-item playlist, optionally with extras. On launch the activity
 * downloads the media items into filesDir/offline under the download overlay, and a later launch
 * plays those files without fetching again or showing the overlay. drive builds a MONOLIT folder
 * with a playlist.json and the content files present for each item. syncFromUsb copies these into
 * filesDir/usb_content and then plays them.
 */
package com.valvitec.tv

import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.valvitec.tv.TestSupport.call
import com.valvitec.tv.TestSupport.itemJson
import com.valvitec.tv.TestSupport.launch
import com.valvitec.tv.TestSupport.pairScreen
import com.valvitec.tv.TestSupport.playlistJson
import com.valvitec.tv.TestSupport.shown
import com.valvitec.tv.TestSupport.waitUntil
import com.valvitec.tv.host.UsbDriveShadow
import com.valvitec.tv.server.StandInServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Offline cache with its download overlay, offline playback, USB content. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbDriveShadow::class])
class OfflineUsbTest {
    private val media = TestSupport.mediaDir()
    private val server = StandInServer(media).start()
    private val token = pairScreen(server)

    /**
     * drives lives on the shadow class rather than on the test instance, so it must be emptied or
     * the next test would find this test's folders.
     */
    @After
    fun stop() {
        server.stop()
        UsbDriveShadow.drives.clear()
    }

    /**
     * Gives an image, a video with a null duration and a web item (orders 1 to 3), plus any extra
     * items, then assigns the playlist to the screen.
     */
    private fun givePlaylist(vararg more: String) {
        call(server, "POST", "/admin/playlist", playlistJson("p",
            itemJson("img", "image", "/media/pic.png", 1),
            itemJson("vid", "video", "/media/clip.wav", 2, null),
            itemJson("web", "web", "/media/page.html", 3), *more))
        call(server, "POST", "/admin/screen/$token", """{"playlistId":"p"}""")
    }

    private fun MainActivity.overlay() = findViewById<View>(R.id.download_view)

    @Test
    fun playlistIsDownloadedUnderTheOverlayOnceAndWebPagesAndStreamsAreNot() {
        // The manifest is served but must not be saved, and the web page must not be fetched at
        // all. That leaves only img and vid, so the detail reads 2 files.
        File(media, "stream.mpd").writeText("<MPD/>")
        givePlaylist(itemJson("live", "video", "/media/stream.mpd", 4, null))
        val first = launch(server, token)
        val a = first.get()
        waitUntil("overlay shown") { shown(a.overlay()) }
        waitUntil("download complete") { a.downloadPercent.text == "100%" && a.downloadText.text == "Загрузка завершена" }
        assertEquals("2 файлов", a.downloadDetail.text.toString())
        assertEquals(100, a.downloadProgress.progress)
        waitUntil("overlay hidden") { !shown(a.overlay()) }
        val offline = File(a.filesDir, "offline")
        assertTrue(File(offline, "img.png").length() > 0 && File(offline, "vid.wav").length() > 0)
        assertFalse(File(offline, "live.mpd").exists())
        assertTrue(server.recorded("/media/page.html").isEmpty())

        // The count of /media/ requests is taken after the first activity is gone. The relaunch
        // must add none, play from filesDir/offline and never show the overlay.
        first.pause().stop().destroy()
        val fetched = server.recorded("/media/").size
        val b = launch(server, token).get()
        waitUntil("local image shown") { shown(b.imageView) && b.imageView.drawable is BitmapDrawable }
        waitUntil("local video", stepMs = 200) { b.player?.currentMediaItem?.localConfiguration?.uri.toString().endsWith("offline/vid.wav") }
        assertFalse(shown(b.overlay()))
        assertEquals(fetched, server.recorded("/media/").size)
    }

    @Test
    fun restartedScreenPlaysTheSavedCopyWhenTheServerIsGone() {
        givePlaylist()
        val first = launch(server, token)
        waitUntil("download complete") { first.get().downloadPercent.text == "100%" }
        first.pause().stop().destroy()
        // With the server stopped, the relaunch has only the saved copy. It must set the offline
        // flag, show the no-connection status and point item URLs under filesDir.
        server.stop()

        val a = launch(server, token).get()
        waitUntil("offline image") { a.isPlayingOffline && shown(a.imageView) && a.imageView.drawable is BitmapDrawable }
        assertTrue(a.statusText.text.contains("Нет соединения"))
        assertTrue(a.playlist[0].content.url.startsWith(a.filesDir.path))
        waitUntil("offline video from its local file", stepMs = 200) {
            a.player?.currentMediaItem?.localConfiguration?.uri.toString().startsWith(a.filesDir.path)
        }
    }

    /**
     * nanoTime gives each drive its own root. An item marked present gets a copy of pic.png named
     * by its id; every item is listed in playlist.json either way, with an empty localPath.
     */
    private fun drive(vararg items: Pair<String, Boolean>): File {
        val root = File(media, "usb-" + System.nanoTime())
        val content = File(root, "MONOLIT/content").apply { mkdirs() }
        val json = items.joinToString(",") { (id, present) ->
            if (present) File(content, "$id.png").writeBytes(File(media, "pic.png").readBytes())
            """{"contentId":"$id","title":"Фото $id","type":"image","localPath":"","originalUrl":"http://cdn/$id.png","duration":1}"""
        }
        File(root, "MONOLIT/playlist.json").writeText("""{"playlistId":"usb","name":"USB","items":[$json]}""")
        UsbDriveShadow.drives += root
        return root
    }

    @Test
    fun usbFolderIsCopiedWithProgressThenPlayedSkippingAnUnsafeId() {
        // "../escape" points outside the content folder. The copy detail still counts 2 files, but
        // only u1 is played, and nothing appears at filesDir/escape.png.
        val root = drive("u1" to true, "../escape" to true)
        val a = launch(server, token).get()
        waitUntil("screen loaded") { shown(a.emptyView) }

        // The overlay must already be shown when syncFromUsb returns, so the copy reports progress
        // before any file has finished.
        val found = a.usbManager.findUsbStorage()!!
        assertEquals(root.path, found.path)
        a.syncFromUsb(found, a.usbManager.readPlaylistFromUsb(found)!!)
        assertTrue(shown(a.overlay()))
        waitUntil("copy done") { a.downloadText.text == "Готово" }
        assertEquals("2 файлов скопировано", a.downloadDetail.text.toString())
        waitUntil("USB image played") { a.isPlayingFromUsb && shown(a.imageView) && a.imageView.drawable is BitmapDrawable }
        assertFalse(shown(a.overlay()))
        assertEquals(listOf("u1"), a.playlist.map { it.contentId })
        assertTrue(File(a.filesDir, "usb_content/u1.png").exists())
        assertFalse(File(a.filesDir, "escape.png").exists())
    }

    @Test
    fun emptyUsbCopyShowsTheEmptyScreen() {
        // The only item has no file, so after the copy the overlay hides, the empty view shows and
        // USB playback never starts.
        val root = drive("gone" to false)
        val a = launch(server, token).get()
        waitUntil("screen loaded") { shown(a.emptyView) }
        a.syncFromUsb(root, a.usbManager.readPlaylistFromUsb(root)!!)
        waitUntil("copy done") { a.downloadText.text == "Готово" }
        waitUntil("empty screen after the copy") { !shown(a.overlay()) && shown(a.emptyView) }
        assertFalse(a.isPlayingFromUsb)
    }
}
