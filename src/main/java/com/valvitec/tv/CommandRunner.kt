/*
 * Carries out one remote command for the playback activity. run() switches on the command's type
 * string and acts on the activity's player, views, caches, USB helper or system services. It then
 * reports the outcome to the server through confirmCommand or failCommand, using the command's id
 * and the device token. Server calls are moved onto Dispatchers.IO with withContext, and
 * switch_playlist wraps its player and web view changes in Dispatchers.Main. Most report calls
 * swallow their own exceptions; anything else thrown inside a branch ends in the outer catch,
 * which reports a failure. A type that matches no branch does nothing and reports nothing.
 */
package com.valvitec.tv

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Build
import android.view.View
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Выполняет команду с сервера (перезагрузка, обновление и т.д.)
 */
class CommandRunner(private val activity: MainActivity, private val cmd: Command) {
    /**
     * Relaunches the app through its own launch intent with the CLEAR_TOP and NEW_TASK flags. The
     * current activity is finished whether or not a launch intent was found, so with no intent the
     * app just closes.
     */
    private fun restartApp(activity: MainActivity) {
          val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
          if (intent != null) {
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
              activity.startActivity(intent)
          }
          activity.finish()
      }
      suspend fun run() {
          try {
              // The token is read once, so every report sent from one branch uses the same value
              // even if the activity's token changes while the command runs.
              val currentDeviceToken = activity.currentDeviceToken
              when (cmd.type) {
                  "clear_cache" -> {
                      activity.offlineManager.clearCache()
                      // listFiles() returns null when the directory can't be listed, and the ?.
                      // call then skips deletion. Each child, file or folder, is removed
                      // recursively, while the cache directory itself stays.
                      activity.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                      withContext(Dispatchers.IO) {
                          try { activity.apiService.confirmCommand(cmd.id, currentDeviceToken) } catch (e: Exception) {}
                      }
                  }
                  "sync_usb"   -> {
                      // Искать USB и скопировать файлы
                      val usbRoot = activity.usbManager.findUsbStorage()
                      // A missing USB root and a USB without a readable playlist are reported with
                      // separate failure messages, so the server can tell the two cases apart.
                      if (usbRoot != null) {
                          val playlist = activity.usbManager.readPlaylistFromUsb(usbRoot)
                          if (playlist != null) {
                              // Confirmation is sent only after syncFromUsb returns.
                              activity.syncFromUsb(usbRoot, playlist)
                              withContext(Dispatchers.IO) { try { activity.apiService.confirmCommand(cmd.id, currentDeviceToken) } catch (e: Exception) {} }
                          } else withContext(Dispatchers.IO) { try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "Нет playlist.json на USB") } catch (e: Exception) {} }
                      } else withContext(Dispatchers.IO) { try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "USB не найден") } catch (e: Exception) {} }
                  }
                  "play_usb"   -> {
                      // Plays only content already held locally, as hasLocalContent reports; with
                      // none, the command fails instead of starting playback.
                      if (activity.usbManager.hasLocalContent()) {
                          activity.playFromUsb()
                          withContext(Dispatchers.IO) { try { activity.apiService.confirmCommand(cmd.id, currentDeviceToken) } catch (e: Exception) {} }
                      } else withContext(Dispatchers.IO) { try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "Нет скопированных файлов на USB") } catch (e: Exception) {} }
                  }
                  "set_orientation" -> {
                      // Gson parses the payload JSON into a raw Map. A null payload, or a missing
                      // or non-string orientation key, leaves mode null. That matches no case
                      // below, keeps the requested orientation as it was, and resets all three
                      // views to rotation 0 and scale 1.
                      val payloadMap = cmd.payload?.let { Gson().fromJson(it, Map::class.java) }
                      val mode = payloadMap?.get("orientation") as? String
                      try {
                          // Применяем сразу
                          try {
                              // Each mode name maps to one ActivityInfo orientation constant, and
                              // an unknown name leaves requestedOrientation untouched. A failure
                              // here is only logged, so the view rotation below still runs.
                              when (mode) {
                                  "unspecified"       -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                                  "auto"              -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                                  "landscape"         -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                  "portrait"          -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                  "reverse_landscape" -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                                  "reverse_portrait"  -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                              }
                          } catch (e: Exception) {
                              android.util.Log.w("MainActivity", "requestedOrientation failed: ${e.message}")
                          }
                          // Вращаем все View — все в одном месте
                          val rot = when (mode) {
                              "portrait"          -> 90f
                              "reverse_portrait"  -> 270f
                              "reverse_landscape" -> 180f
                              else                -> 0f
                          }
                          // rot is the extra rotation the views get in software: 90 for portrait,
                          // 270 for reverse_portrait, 180 for reverse_landscape and 0 otherwise.
                          // getRealMetrics reports the full panel size, including system bars.
                          val _wm = activity.getSystemService(android.content.Context.WINDOW_SERVICE) as android.view.WindowManager
                          val _dm = android.util.DisplayMetrics().also { _wm.defaultDisplay.getRealMetrics(it) }
                          val _realH = _dm.heightPixels
                          val _realW = _dm.widthPixels
                          // Для portrait/reverse_portrait — только лэндскейп панели вращаем
                          // w >= h означает ландшафт независимо от rotation=90/270
                          val _isDisplayLandscape = !(_realH > _realW)
                          // Software rotation by 90 or 270 is applied only when the panel reports
                          // landscape, meaning width at least height, so equal sides count as
                          // landscape. On a panel that already reports portrait, a 90/270 request
                          // falls to the else branch and clears rotation.
                          val _rotSkip = (rot == 90f || rot == 270f) && _isDisplayLandscape
                          if (_rotSkip) {
                              // Fit-in-screen для landscape-контента на portrait дисплее
                              val _scale = _realH.toFloat() / _realW.toFloat()
                              // A view rotated by 90 degrees has its width and height swapped, so
                              // both axes are shrunk by height/width to fit. On a 1920x1080 panel,
                              // scale = 1080/1920 = 0.5625, so a full-width view becomes 1080
                              // pixels long after rotation, matching the panel height.
                              listOf(activity.playerView, activity.webView).forEach { v ->
                                  v.rotation = rot
                                  v.scaleX = _scale
                                  v.scaleY = _scale
                              }
                              // imageView — rotation + scale
                              activity.imageView.rotation = rot
                              activity.imageView.scaleX = _scale
                              activity.imageView.scaleY = _scale
                              // FIT_CENTER keeps the whole image inside the scaled, rotated view
                              // without cropping.
                              activity.imageView.scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
                          } else {
                              val views = listOf(activity.playerView, activity.imageView, activity.webView)
                              // Only 180 degrees survives in this branch; every landscape mode,
                              // and a 90 or 270 request on a portrait panel, resets rotation to 0.
                              // Scale returns to 1 in all cases, which undoes any earlier
                              // fit-in-screen shrink.
                              if (rot == 180f) {
                                  views.forEach { it.rotation = rot; it.scaleX = 1f; it.scaleY = 1f }
                              } else {
                                  views.forEach { it.rotation = 0f; it.scaleX = 1f; it.scaleY = 1f }
                              }
                          }

                          // Confirmation comes after both the orientation request and the view
                          // changes. If anything before it throws, the surrounding catch reports a
                          // set_orientation error with the exception's message.
                          withContext(Dispatchers.IO) {
                              try { activity.apiService.confirmCommand(cmd.id, currentDeviceToken) }
                              catch (e: Exception) {}
                          }
                      } catch (e: Exception) {
                          withContext(Dispatchers.IO) {
                              try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "set_orientation error: ${e.message}") } catch (e2: Exception) {}
                          }
                      }
                  }
                  "system_logcat" -> {
                      try {
                          // The same system log text is sent under both the logcat and appLog
                          // keys.
                          val logcat = LogcatWriter.getLog(activity.filesDir)
                          withContext(Dispatchers.IO) {
                              try {
                                  val sent = activity.apiService.reportDiagnostics(
                                      currentDeviceToken,
                                      mapOf("logcat" to logcat, "appLog" to logcat)
                                  )
                                  // A log the server did not take is reported as a failure.
                                  if (sent) activity.apiService.confirmCommand(cmd.id, currentDeviceToken)
                                  else activity.apiService.failCommand(cmd.id, currentDeviceToken, "System logcat upload failed")
                              } catch (e: Exception) {}
                          }
                      } catch (e: Exception) {
                          withContext(Dispatchers.IO) {
                              try { activity.apiService.failCommand(cmd.id, currentDeviceToken, e.message) } catch (e2: Exception) {}
                          }
                      }
                  }
                  "screenshot"-> {
                      try {
                          // A null bitmap is reported as a failure at once, and no file is
                          // written.
                          val bitmap = activity.captureScreenshot()
                          if (bitmap == null) {
                              withContext(Dispatchers.IO) {
                                  try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "V164: capture null + permFlag=false") } catch (e: Exception) {}
                              }
                          } else {
                              // The timestamp in the file name keeps repeated captures from
                              // colliding. The bitmap is written as lossless PNG, so the quality
                              // value of 100 has no effect. It is recycled once written and must
                              // not be used after that.
                              val outFile = File(activity.cacheDir, "screenshot_${System.currentTimeMillis()}.png")
                              FileOutputStream(outFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                              bitmap.recycle()
                              val url = withContext(Dispatchers.IO) { activity.uploadScreenshot(outFile) }
                              // The local PNG is deleted whether or not the upload returned a URL;
                              // uploadScreenshot runs on IO and signals failure by returning null.
                              outFile.delete()
                              if (url != null) {
                                  withContext(Dispatchers.IO) {
                                      try {
                                          // The URL is both the confirmation result and a
                                          // diagnostics field. Both calls share one try, so if the
                                          // confirm throws, the diagnostics report is skipped too.
                                          activity.apiService.confirmCommand(cmd.id, currentDeviceToken, url)
                                          activity.apiService.reportDiagnostics(currentDeviceToken, mapOf("screenshotUrl" to url))
                                      } catch (e: Exception) {}
                                  }
                              } else {
                                  withContext(Dispatchers.IO) {
                                      try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "V164: upload failed") } catch (e: Exception) {}
                                  }
                              }
                          }
                      } catch (e: Exception) {
                          withContext(Dispatchers.IO) {
                              try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "screenshot error: ${e.message}") } catch (e2: Exception) {}
                          }
                      }
                  }
                  "update_app"-> {
                      // Поддержка обоих форматов URL: {url} и {apkUrl}
                      val cmdPayload = cmd.payload?.let { Gson().fromJson(it, Map::class.java) }
                      // The download address comes from either the url or the apkUrl payload key,
                      // and url wins when both are present. version is used only in the log line
                      // and the confirmation text.
                      val apkUrl  = (cmdPayload?.get("url") as? String)
                          ?: (cmdPayload?.get("apkUrl") as? String)
                      val version = cmdPayload?.get("version") as? String
                      val appVersionName = "2.1.12"
                      android.util.Log.d("MainActivity", "update_app: url=$apkUrl current=$appVersionName target=$version")
                      if (apkUrl != null) {
                          try {
                              // The download always goes to the same update.apk in the cache
                              // directory, so each new download overwrites the previous one.
                              val apkFile = File(activity.cacheDir, "update.apk")
                              // Скачиваем напрямую через HttpURLConnection
                              withContext(Dispatchers.IO) {
                                  val conn = java.net.URL(apkUrl).openConnection() as java.net.HttpURLConnection
                                  // The connect timeout is 30 seconds and the read timeout is 120
                                  // seconds per read. Redirects are followed, though
                                  // HttpURLConnection does not follow redirects that switch
                                  // between http and https.
                                  conn.connectTimeout = 30_000
                                  conn.readTimeout = 120_000
                                  conn.instanceFollowRedirects = true
                                  conn.connect()
                                  try {
                                      // Any status other than 200 throws before the body is read,
                                      // so an error or unfollowed redirect response is never
                                      // written as the APK. The catch below turns that into a
                                      // failure report.
                                      if (conn.responseCode != 200) throw Exception("HTTP ${conn.responseCode}")
                                      conn.inputStream.use { input -> apkFile.outputStream().use { input.copyTo(it) } }
                                  } finally { conn.disconnect() }
                              }
                              withContext(Dispatchers.IO) {
                                  // The command is confirmed before installApk is called, so the
                                  // confirmation has already been sent when the install step
                                  // starts.
                                  try { activity.apiService.confirmCommand(cmd.id, currentDeviceToken, "$appVersionName -> $version") } catch (e: Exception) {}
                              }
                              activity.installApk(apkFile)
                          } catch (e: Exception) {
                              android.util.Log.e("MainActivity", "update_app: error ${e.message}")
                              withContext(Dispatchers.IO) { try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "V164 download error: ${e.message}") } catch (e2: Exception) {} }
                          }
                      } else {
                          withContext(Dispatchers.IO) { try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "V164: url is null, payload=${cmd.payload}") } catch (e: Exception) {} }
                      }
                  }
                  "switch_playlist"-> {
                      // A missing or non-string playlistId clears playback rather than failing.
                      // The playlist state is reset first; then the player and audio stop on the
                      // main thread and the web view shows a static notice.
                      val cmdPayload = cmd.payload?.let { Gson().fromJson(it, Map::class.java) }
                      val playlistId = cmdPayload?.get("playlistId") as? String
                      if (playlistId == null) {
                          // Очищаем текущий плейлист
                          activity.playlist = emptyList()
                          activity.cachedPlaylist = null
                          activity.isPlayingOffline = false
                          activity.lastScheduleKey = null
                          withContext(Dispatchers.Main) {
                              activity.player?.stop()
                              activity.stopAudioPlayer()
                              activity.webView.visibility = View.VISIBLE
                              activity.webView.loadDataWithBaseURL(null, """<html><body style="background:#111;color:#aaa;font-family:sans-serif;display:flex;align-items:center;justify-content:center;height:100vh;margin:0"><div style="text-align:center"><div style="font-size:72px;margin-bottom:24px">⏹</div><div style="font-size:32px">Плейлист сброшен</div></div></body></html>""", "text/html", "UTF-8", null)
                          }
                          withContext(Dispatchers.IO) { try { activity.apiService.confirmCommand(cmd.id, currentDeviceToken) } catch (e: Exception) {} }
                      } else {
                          // A network or parsing error from getPlaylistById becomes null, so it is
                          // reported the same way as a playlist that was not found.
                          val newPlaylist = withContext(Dispatchers.IO) {
                              try { activity.apiService.getPlaylistById(playlistId) } catch(e:Exception) { null }
                          }
                          if (newPlaylist == null) {
                              withContext(Dispatchers.IO) { try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "Плейлист не найден") } catch (e: Exception) {} }
                          } else {
                              // The old audio player is stopped and released before the new
                              // playlist is installed. Errors from stop or release are ignored,
                              // and the field is cleared anyway.
                              activity.audioPlayer?.let { audio ->
                                  try {
                                      audio.stop()
                                      audio.release()
                                  } catch (e: Exception) {}
                              }
                              activity.audioPlayer = null
                              // Items are sorted by their order field, and lastScheduleKey takes
                              // the new playlist's id. The saved playback state in offlineManager
                              // is cleared before the download starts.
                              activity.playlist = newPlaylist.items.sortedBy { it.order }
                              activity.lastScheduleKey = newPlaylist.id
                              activity.isPlayingOffline = false
                              activity.offlineManager.clearPlaybackState()
                              activity.startDownloadWithProgress(newPlaylist)
                              // currentIndex is reset on the main thread before playNextItem. With
                              // an empty item list nothing starts, yet the command is still
                              // confirmed below.
                              withContext(Dispatchers.Main) {
                                  activity.currentIndex = 0
                                  if (activity.playlist.isNotEmpty()) {
                                      activity.startBackgroundCache()
                                      activity.playNextItem()
                                  }
                              }
                              withContext(Dispatchers.IO) { try { activity.apiService.confirmCommand(cmd.id, currentDeviceToken) } catch (e: Exception) {} }
                          }
                      }
                  }
                  "reboot"    -> {
                      // Confirmation goes out before the reboot is attempted, since a successful
                      // reboot ends the process. This confirm is not wrapped, so if it throws, the
                      // outer catch reports a failure and no reboot is tried.
                      withContext(Dispatchers.IO) {
                          activity.apiService.confirmCommand(cmd.id, currentDeviceToken)
                      }
                      try {
                          // The plain reboot command is tried only when starting su throws, for
                          // example when no su binary exists.
                          Runtime.getRuntime().exec(arrayOf("su", "-c", "reboot"))
                      } catch (e: Exception) {
                          try {
                              Runtime.getRuntime().exec("reboot")
                          } catch (e2: Exception) {}
                      }
                  }
                  "restart_app"-> {
                      withContext(Dispatchers.IO) {
                          activity.apiService.confirmCommand(cmd.id, currentDeviceToken)
                      }
                      // Posting to the activity's handler makes restartApp run as a separate
                      // message on the handler's looper, after the confirmation has been sent.
                      activity.handler.post { restartApp(activity) }
                  }
                  "set_volume" -> {
                      val payload = cmd.payload?.let { Gson().fromJson(it, Map::class.java) }
                      // Gson reads JSON numbers in a Map as Double, which is why the cast is to
                      // Double; a missing or non-number volume falls back to 50 percent. The
                      // percentage is mapped onto the stream's range with integer division and
                      // clamped. With a maximum of 15 and volume 40, idx = 15*40/100 = 6; volume
                      // 150 gives 22, clamped to 15.
                      val vol = (payload?.get("volume") as? Double)?.toInt() ?: 50
                      val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                      val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                      val idx = (max * vol / 100).coerceIn(0, max)
                      // Flags 0 sets the volume without showing the system volume panel or playing
                      // a sound.
                      am.setStreamVolume(AudioManager.STREAM_MUSIC, idx, 0)
                      withContext(Dispatchers.IO) {
                          activity.apiService.confirmCommand(cmd.id, currentDeviceToken)
                      }
                  }
                  "logcat" -> {
                          try {
                              // Полный диагностический лог
                              val appLog = activity.logger.getLog()
                              val sysLog = LogcatWriter.getLog(activity.filesDir)
                              // The start time is formatted as day.month.year
                              // hours:minutes:seconds in the device's default locale.
                              val startDate = java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date(activity.appStartTime))
                              val fullLog = buildString {
                                  appendLine("=== Монолит ТВ — Лог с $startDate ===")
                                  appendLine("PID: ${activity.appStartPid} | Device: ${Build.MANUFACTURER} ${Build.MODEL}")
                                  appendLine("Android ${Build.VERSION.RELEASE} API${Build.VERSION.SDK_INT}")
                                  appendLine("App: 2.1.12 (22)")
                                  appendLine("Server: ${activity.getServerUrl()}")
                                  // Only the first 8 characters of the token go into the log, or
                                  // N/A when no token is set.
                                  appendLine("Token: ${activity.currentDeviceToken?.take(8) ?: "N/A"}")
                                  appendLine("Playlist: ${activity.playlist.size} items, index=${activity.currentIndex}")
                                  appendLine("Playing: ${activity.player?.isPlaying ?: false}")
                                  appendLine("=".repeat(60))
                                  appendLine("--- App Log ---")
                                  appendLine(appLog)
                                  appendLine("=".repeat(60))
                                  appendLine("--- Logcat ---")
                                  appendLine(sysLog)
                              }
                              // Each copy of the combined text is cut to its first 200,000
                              // characters before upload. An exception from the upload or the
                              // report reaches the catch below and is reported as a failure.
                              withContext(Dispatchers.IO) {
                                  val sent = activity.apiService.reportDiagnostics(
                                      currentDeviceToken,
                                      mapOf("logcat" to fullLog.take(200_000), "appLog" to fullLog.take(200_000))
                                  )
                                  if (sent) activity.apiService.confirmCommand(cmd.id, currentDeviceToken)
                                  else activity.apiService.failCommand(cmd.id, currentDeviceToken, "Logcat upload failed")
                              }
                          } catch(e: Exception) {
                              withContext(Dispatchers.IO) {
                                  try { activity.apiService.failCommand(cmd.id, currentDeviceToken, e.message) } catch(e2: Exception) {}
                              }
                          }
                      }
              }
          } catch (e: Exception) {
              // Catches whatever a branch let escape, including errors from the unwrapped confirm
              // calls. It logs the error and reports the exception's class name and message. The
              // token is read again here because the one from the try block is out of scope.
              android.util.Log.e("MainActivity", "executeCommand error: ${e.javaClass.simpleName}: ${e.message}")
              val currentDeviceToken = activity.currentDeviceToken
              withContext(Dispatchers.IO) { try { activity.apiService.failCommand(cmd.id, currentDeviceToken, "${e.javaClass.simpleName}: ${e.message}") } catch(e2:Exception){} }
          }
      }
}
