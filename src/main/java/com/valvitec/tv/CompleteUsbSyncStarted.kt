/*
 * Reports the command as "done" and names the USB playlist, so a playlist named Promo gives "USB
 * sync started: Promo".
 */
package com.valvitec.tv

private suspend fun MainActivity.completeUsbSyncStarted(
        cmd: Command,
        usbPl: UsbContentManager.UsbPlaylist,
        token: String
    ) =
        apiClient.completeCommand(cmd.id, "done", "USB sync started: ${usbPl.name}", token)
