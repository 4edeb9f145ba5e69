/*
 * Relays USB sync callbacks to MainActivity's download views, queuing every update on the
 * activity's handler rather than running it on the caller's thread. Progress fills the bar and
 * labels. Completion shows a finished state, then after 1.5 seconds hides the download UI, hands
 * over the playlist and starts USB playback. Errors hide the UI and log the message.
 */
package com.valvitec.tv

class SyncProgressListener(
    private val activity: MainActivity,
    private val usbPlaylist: UsbContentManager.UsbPlaylist
) : UsbContentManager.SyncProgress {
    override fun onProgress(current: Int, total: Int, fileName: String) {
        activity.handler.post {
            // Integer division truncates, so file 3 of 8 gives 300 / 8 = 37.
            val percent = current * 100 / total
            activity.downloadProgress.progress = percent
            activity.downloadDetail.text = "$current \u0438\u0437 $total \u0444\u0430\u0439\u043b\u043e\u0432"
            activity.downloadPercent.text = "$percent%"
            activity.downloadText.text = "\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435: $fileName"
        }
    }

    override fun onComplete(count: Int) {
        activity.handler.post {
            activity.downloadProgress.progress = 100
            activity.downloadDetail.text =
                "$count \u0444\u0430\u0439\u043b\u043e\u0432 \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u043e"
            activity.downloadPercent.text = "100%"
            activity.downloadText.text = "\u0413\u043e\u0442\u043e\u0432\u043e"
            // Keep the finished state visible briefly before switching to USB playback
            activity.handler.postDelayed({
                activity.hideDownloadUI()
                activity.usbPlaylist = usbPlaylist
                activity.isPlayingFromUsb = true
                activity.playFromUsb()
            }, 1500L)
        }
    }

    override fun onError(error: String) {
        activity.handler.post {
            // Errors skip the finished state and the playlist hand-off, and the download UI is
            // hidden at once.
            activity.hideDownloadUI()
            activity.logger.e("USB", "Sync error: $error")
        }
    }
}
