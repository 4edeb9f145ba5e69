/*
 * Reports the command as "done" and names the USB playlist whose sync has started.
 */
package com.valvitec.tv

private suspend fun MainActivity.executeCommandUsbSyncStarted(cmd: Command, usbPl: UsbContentManager.UsbPlaylist, token: String): Boolean = apiClient.completeCommand(cmd.id, "done", "USB sync started: ${usbPl.name}", token)
