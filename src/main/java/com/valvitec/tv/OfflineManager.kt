package com.valvitec.tv

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Keeps the playlist's videos and images in filesDir/offline, each downloaded once, and the saved
 * PlaybackState that lets the screen play them while the server does not answer.
 */
class OfflineManager(context: Context) {

    interface DownloadProgress {
        fun onProgress(current: Int, total: Int, fileName: String)
        fun onComplete(total: Int)
    }

    private val gson = Gson()
    private val dir = File(context.filesDir, "offline")
    private val stateFile = File(context.filesDir, "playback_state.json")
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Downloads every video and image that is not a streaming manifest, unless already here,
     * reporting each one, then saves the playlist as the PlaybackState with the local paths. A url
     * without scheme is taken as relative to [serverUrl].
     */
    suspend fun syncPlaylist(playlist: Playlist, serverUrl: String, progress: DownloadProgress?) = withContext(Dispatchers.IO) {
        dir.mkdirs()
        val items = playlist.items.sortedBy { it.order }
        val media = items.filter { isMedia(it) }
        media.forEachIndexed { i, item ->
            progress?.onProgress(i + 1, media.size, item.content.title)
            val file = localFile(item)
            if (file.length() > 0) return@forEachIndexed
            val url = item.content.url.let { if (it.contains("://")) it else serverUrl + it }
            try {
                val tmp = File(dir, file.name + ".part")
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                    tmp.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                }
                tmp.renameTo(file)
            } catch (e: Exception) {
                Log.e("OfflineManager", "Download of $url failed: ${e.message}")
            }
        }
        val state = PlaybackState(
            playlist.id, playlist.name, 0,
            items.map {
                PlaybackStateItem(
                    it.contentId, it.content.type, it.content.url, getLocalPath(it) ?: "",
                    it.content.title, it.duration ?: it.content.duration
                )
            },
            System.currentTimeMillis()
        )
        stateFile.writeText(gson.toJson(state))
        progress?.onComplete(media.size)
    }

    /** The downloaded copy of [item], or null when there is none. */
    fun getLocalPath(item: PlaylistItem): String? {
        if (!isMedia(item)) return null
        val file = localFile(item)
        return if (file.length() > 0) file.absolutePath else null
    }

    fun loadPlaybackState(): PlaybackState? = try {
        if (stateFile.exists()) gson.fromJson(stateFile.readText(), PlaybackState::class.java) else null
    } catch (e: Exception) {
        null
    }

    fun clearPlaybackState() {
        stateFile.delete()
    }

    /** Deletes the downloaded files and the saved state. */
    fun clearCache() {
        dir.deleteRecursively()
        clearPlaybackState()
    }

    // A streaming manifest (.m3u8, .mpd) plays from its url: copied to a file it loses its segments.
    private fun isMedia(item: PlaylistItem) = (item.content.type == "video" || item.content.type == "image") &&
        item.content.url.substringBefore('?').let { !it.endsWith(".m3u8") && !it.endsWith(".mpd") }

    // The extension of the url's path ("clip.mp4?t=1" gives ".mp4"); ".bin" without one.
    private fun localFile(item: PlaylistItem): File {
        val ext = item.content.url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
        return File(dir, item.contentId + if (ext.isNotEmpty() && ext.length < 6) ".$ext" else ".bin")
    }
}
