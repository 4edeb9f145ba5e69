/*
 * Part of the stand-in for the TV device (stubs/host): a USB drive. StorageManager's hidden
 * getVolumes() answers with the folders plugged in here, each as a mounted removable volume.
 * The launcher plugs in -Dusb=DIR; tests plug in their own folders.
 */
package com.valvitec.tv.host

import android.os.storage.StorageManager
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowStorageManager

@Implements(StorageManager::class)
class UsbDriveShadow : ShadowStorageManager() {
    @Implementation
    fun getVolumes(): List<Any> = drives.map { UsbVolume(it) }

    companion object {
        val drives = mutableListOf<File>()
    }
}

/** A mounted removable volume, with the members UsbContentManager reads. */
class UsbVolume(private val dir: File) {
    fun isRemovable() = true
    fun getState() = "mounted"
    fun getPath(): String = dir.path
}
