/*
 * Locates a removable volume holding a MONOLIT folder, reads its playlist.json, copies the listed
 * content files into app-private storage, and writes a local manifest whose items point at the
 * copies. findUsbStorage supplies the directory that readPlaylistFromUsb and syncFromUsb take. The
 * sync runs on an IO coroutine and posts its SyncProgress callbacks on the main thread. Each file
 * name is contentId plus an extension taken from originalUrl, and each built path is checked to
 * stay inside its base directory.
 */
package com.valvitec.tv

import android.content.Context
import android.os.storage.StorageManager
import android.util.Log
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsbContentManager(private val context: Context) {

    private val gson = Gson()
    private val internalDir = File(context.filesDir, "usb_content")
    /**
     * With SupervisorJob, one failed sync does not cancel the scope for later syncs.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    data class UsbPlaylist(
        val playlistId: String,
        val name: String,
        val items: List<UsbItem>
    )

    data class UsbItem(
        val contentId: String,
        val title: String,
        val type: String,
        val localPath: String,
        val originalUrl: String,
        val duration: Int
    )

    interface SyncProgress {
        fun onProgress(current: Int, total: Int, fileName: String)
        fun onComplete(total: Int)
        fun onError(error: String)
    }

    init {
        internalDir.mkdirs()
    }

    /**
     * After cancel, a running sync stops at its next suspension point, and later syncFromUsb calls
     * launch coroutines that never run their body.
     */
    fun stopListening() { scope.cancel() }

    fun findUsbStorage(): File? {
        try {
            val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // getVolumes is called by reflection. A result that is not a list becomes an empty
            // list, which leads straight to the fallback paths.
            val volumes = sm.javaClass.getMethod("getVolumes").invoke(sm) as? List<*> ?: emptyList<Any>()

            for (volume in volumes) {
                try {
                    // A null volume or any failing reflective call skips only that volume.
                    val isRemovable = volume!!.javaClass.getMethod("isRemovable").invoke(volume) as Boolean
                    val state = volume.javaClass.getMethod("getState").invoke(volume) as? String
                    if (isRemovable && state == "mounted") {
                        val path = volume.javaClass.getMethod("getPath").invoke(volume) as? String ?: continue
                        val dir = File(path)
                        if (dir.exists() && dir.canRead()) {
                            if (File(dir, "MONOLIT").exists()) {
                                Log.d("USB", "Found MONOLIT on: $path")
                                return dir
                            }
                        }
                    }
                } catch (e: Exception) { continue }
            }
        } catch (e: Exception) {
            Log.e("USB", "Error: ${e.message}")
        }
        
        // Fallback: check common mount points
        val commonPaths = listOf("/storage/usb_storage", "/mnt/usb_storage", "/storage/usbotg")
        // Unlike the volume scan, these fallback paths are not checked for readability.
        for (path in commonPaths) {
            val dir = File(path)
            if (File(dir, "MONOLIT").exists()) return dir
        }
        
        return null
    }

    fun readPlaylistFromUsb(usbDir: File): UsbPlaylist? {
        return try {
            val f = File(usbDir, "MONOLIT/playlist.json")
            if (f.exists()) gson.fromJson(f.readText(), UsbPlaylist::class.java) else null
        } catch (e: Exception) { null }
    }

    fun syncFromUsb(usbDir: File, playlist: UsbPlaylist, progress: SyncProgress) {
        scope.launch {
            try {
                val monolitDir = File(usbDir, "MONOLIT/content")
                val total = playlist.items.size
                for ((i, item) in playlist.items.withIndex()) {
                    // Progress is 1-based and is reported before each item is handled, including
                    // items skipped later. With 3 items it reports 1/3, 2/3, 3/3.
                    withContext(Dispatchers.Main) { progress.onProgress(i + 1, total, item.title) }
                    
                    val ext = getExtension(item.originalUrl)
                    val sourceFile = File(monolitDir, "${item.contentId}$ext")
                    val destFile = File(internalDir, "${item.contentId}$ext")
                    // A contentId such as "../x" resolves outside the base directory, so that item
                    // is skipped.
                    if (!isInsideDir(sourceFile, monolitDir) || !isInsideDir(destFile, internalDir)) {
                        Log.w("USB", "Skipping item with invalid id: ${item.contentId}")
                        continue
                    }
                    
                    // Copy only if missing locally or the size differs
                    if (sourceFile.exists()) {
                        // Only length is compared, so a changed file of the same size is not
                        // copied again. A missing source file is passed over without error.
                        if (!destFile.exists() || destFile.length() != sourceFile.length()) {
                            sourceFile.copyTo(destFile, overwrite = true)
                        }
                    }
                }

                // Save manifest
                val updated = playlist.items.mapNotNull { item ->
                    val ext = getExtension(item.originalUrl)
                    val localFile = File(internalDir, "${item.contentId}$ext")
                    if (!isInsideDir(localFile, internalDir)) return@mapNotNull null
                    UsbItem(item.contentId, item.title, item.type, 
                        localFile.absolutePath, 
                        item.originalUrl, item.duration)
                }
                val local = UsbPlaylist(playlist.playlistId, playlist.name, updated)
                File(internalDir, "playlist.json").writeText(gson.toJson(local))

                // The total is the playlist size, not the number of files copied.
                withContext(Dispatchers.Main) { progress.onComplete(total) }
                Log.d("USB", "Sync complete: $total files")
            } catch (e: Exception) {
                Log.e("USB", "Sync error: ${e.message}")
                withContext(Dispatchers.Main) { progress.onError(e.message ?: "Sync failed") }
            }
        }
    }

    fun loadLocalPlaylist(): UsbPlaylist? {
        return try {
            val f = File(internalDir, "playlist.json")
            if (f.exists()) gson.fromJson(f.readText(), UsbPlaylist::class.java) else null
        } catch (e: Exception) { null }
    }

    fun hasLocalContent(): Boolean {
        val manifest = File(internalDir, "playlist.json")
        // Needs the manifest plus at least one other top-level file.
        return manifest.exists() && internalDir.listFiles()?.any { it.name != "playlist.json" } == true
    }

    fun getLocalContentPath(contentId: String, originalUrl: String): String? {
        val ext = getExtension(originalUrl)
        val f = File(internalDir, "$contentId$ext")
        if (!isInsideDir(f, internalDir)) return null
        // A zero-length file counts as absent.
        return if (f.exists() && f.length() > 0) f.absolutePath else null
    }

    fun clearLocalContent() {
        // The manifest is deleted along with the content.
        internalDir.listFiles()?.forEach { it.delete() }
    }

    /**
     * Sums only top-level entries and does not recurse.
     */
    fun getLocalSize(): Long = internalDir.listFiles()?.sumOf { it.length() } ?: 0L

    private fun isInsideDir(file: File, base: File): Boolean {
        return try {
            val basePath = base.canonicalPath
            // The separator is appended so that a sibling such as usb_content2 does not match, and
            // the base directory itself is rejected.
            file.canonicalPath.startsWith(basePath + File.separator)
        } catch (e: Exception) { false }
    }

    private fun getExtension(url: String): String {
        val ext = url.split("?").first().substringAfterLast(".", "")
        return if (ext.isNotEmpty() && ext.length < 6) ".$ext" else ".bin"
    }
}
