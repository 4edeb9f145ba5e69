/*
 * Shows offline download progress in the activity's download views, with every update posted
 * through activity.handler. onProgress fills the bar, counters and file name; onComplete sets 100%
 * and hides the UI two seconds later.
 */
package com.valvitec.tv

class DownloadProgressListener(private val activity: MainActivity) : OfflineManager.DownloadProgress {
    override fun onProgress(current: Int, total: Int, fileName: String) {
        activity.handler.post {
            // Integer math needs total above zero and truncates, so 1 of 3 gives 33.
            val percent = current * 100 / total
            activity.downloadProgress.progress = percent
            activity.downloadDetail.text = "$current из $total файлов"
            activity.downloadPercent.text = "$percent%"
            activity.downloadText.text = fileName
        }
    }
    override fun onComplete(total: Int) {
        activity.handler.post {
            activity.downloadProgress.progress = 100
            activity.downloadDetail.text = "$total файлов"
            activity.downloadPercent.text = "100%"
            activity.downloadText.text = "Загрузка завершена"
            activity.handler.postDelayed({ activity.hideDownloadUI() }, 2000)
        }
    }
}
