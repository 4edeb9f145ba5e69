/*
 * Stand-in for the Android TV device that hosts the app: runs the app under Robolectric from the
 * command line. It does the host's part: writes server_url into the app's settings, starts
 * SplashActivity and the activities and services it starts, keeps the main looper running in real time and
 * prints what the screen shows (and the audio track it plays) each time it changes. The app's data folder is kept in a device
 * folder between runs, so a paired screen stays paired and its cached files stay. A line typed on
 * its input clicks a view, as the remote's OK button would: "screen" for the whole screen, or an id
 * such as btn_cache. An intent that names no activity (the installer) and a service's notification are
 * printed as one line each. -Dcamera=true grants CAMERA and adds a front camera; -Dusb=DIR plugs in
 * the folder DIR as a mounted USB drive.
 *
 * mvn test-compile exec:java -Dserver=http://localhost:8080 [-Dseconds=N] [-Ddevice=target/device]
 *     [-Dcamera=true] [-Dusb=DIR]
 */
package com.valvitec.tv.host

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.valvitec.tv.MainActivity
import com.valvitec.tv.R
import com.valvitec.tv.SplashActivity
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** The web view remembers whether a URL or HTML data was loaded last. */
@Implements(WebView::class)
class LastLoadShadow : ShadowWebView() {
    var lastLoad: String? = null

    @Implementation
    override fun loadUrl(url: String) {
        lastLoad = url
        super.loadUrl(url)
    }

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        lastLoad = data.take(80)
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LastLoadShadow::class, CameraShotShadow::class, JpegFrameShadow::class, UsbDriveShadow::class])
class AppLauncher {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val device = File(System.getProperty("device", "target/device")).absoluteFile
        val dataDir = app.filesDir.parentFile!!
        if (device.isDirectory) device.copyRecursively(dataDir, overwrite = true)
        app.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE).edit()
            .putString(MainActivity.KEY_SERVER_URL, System.getProperty("server", MainActivity.DEFAULT_SERVER_URL))
            .commit()
        if (System.getProperty("camera") == "true") {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            CameraShotShadow.addFrontCamera(app)
        }
        System.getProperty("usb")?.let { UsbDriveShadow.drives += File(it).absoluteFile }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val posted = mutableSetOf<Notification>()

        val seconds = System.getProperty("seconds", "0").toLong()
        val end = if (seconds > 0) System.currentTimeMillis() + seconds * 1000 else Long.MAX_VALUE
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var shown = ""
        var lastSave = 0L
        val clicks = LinkedBlockingQueue<String>()
        Thread({ generateSequence(::readLine).forEach { clicks += it.trim() } }, "remote").apply { isDaemon = true }.start()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
            shadowOf(app).nextStartedActivity?.let { intent ->
                if (intent.component == null) return@let println("[external app] ${intent.action} type=${intent.type} data=${intent.data}")
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(cls, intent).setup().get()
            }
            shadowOf(app).nextStartedService?.let { intent ->
                val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
                Robolectric.buildService(cls, intent).create().startCommand(0, 1)
                println("[service started] ${cls.simpleName}")
            }
            notifications.allNotifications.filter { posted.add(it) }.forEach {
                println("[notification] " + it.extras.getCharSequence(Notification.EXTRA_TITLE))
            }
            clicks.poll()?.let { name ->
                val view = if (name == "screen") activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
                else R.id::class.java.fields.firstOrNull { it.name == name }?.let { activity.findViewById<View>(it.getInt(null)) }
                println("[click] $name" + if (view?.performClick() == true) "" else " (nothing to click)")
            }
            val now = describe(activity)
            if (now != shown) {
                println("[%tT] %s".format(System.currentTimeMillis(), now))
                shown = now
            }
            if (System.currentTimeMillis() - lastSave > 5000) {
                save(dataDir, device)
                lastSave = System.currentTimeMillis()
            }
        }
        save(dataDir, device)
    }

    private fun save(dataDir: File, device: File) {
        device.mkdirs()
        listOf("files", "shared_prefs").forEach { name ->
            File(dataDir, name).takeIf { it.exists() }?.copyRecursively(File(device, name), overwrite = true)
        }
    }

    /** The visible views of the screen with their texts, the loaded page and the player's item. */
    private fun describe(a: Activity): String {
        if (a.isFinishing) return "(closed)"
        val parts = mutableListOf(a.javaClass.simpleName)
        for (field in R.id::class.java.fields) {
            val v = a.findViewById<View>(field.getInt(null)) ?: continue
            if (!v.isShown) continue
            parts += when (v) {
                is WebView -> "${field.name}=" + (shadowOf(v) as LastLoadShadow).lastLoad
                is TextView -> "${field.name}=\"${v.text}\""
                else -> when (field.name) {
                    "image_view" -> "image_view=" + ((a.findViewById<View>(field.getInt(null)) as android.widget.ImageView)
                        .drawable as? BitmapDrawable)?.bitmap?.let { "${it.width}x${it.height}" }
                    "player_view" -> "player_view=" + (a as? MainActivity)?.player?.currentMediaItem?.localConfiguration?.uri
                    else -> field.name
                }
            }
        }
        (a as? MainActivity)?.audioPlayer?.currentMediaItem?.let { parts += "audio=" + it.localConfiguration?.uri }
        return parts.joinToString(" | ")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
