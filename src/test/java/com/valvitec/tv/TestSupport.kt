package com.valvitec.tv

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import com.google.gson.JsonParser
import com.valvitec.tv.server.StandInServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test helpers: the stand-in server in-process, the app's settings, media files and waiting. */
object TestSupport {
    private val http = OkHttpClient()

    fun prefs(): SharedPreferences =
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE)

    /** Sends an admin (or API) call to the stand-in and returns its body. */
    fun call(server: StandInServer, method: String, path: String, body: String? = null): String {
        val req = Request.Builder().url(server.baseUrl + path)
            .method(method, (body ?: if (method == "GET") null else "").let { it?.toRequestBody("application/json".toMediaType()) })
            .build()
        return http.newCall(req).execute().use { it.body!!.string() }
    }

    /** Pairs a new screen through the stand-in's API and admin call and returns its token. */
    fun pairScreen(server: StandInServer): String {
        val code = JsonParser.parseString(call(server, "POST", "/api/screens/request-code", "{}"))
            .asJsonObject.get("code").asString
        return JsonParser.parseString(call(server, "POST", "/admin/pair/$code"))
            .asJsonObject.get("deviceToken").asString
    }

    /** Puts [answer] in front of the stand-in: a request it answers (or holds) goes no further. */
    fun intercept(server: StandInServer, answer: (RecordedRequest) -> MockResponse?) {
        val web = StandInServer::class.java.getDeclaredField("server").apply { isAccessible = true }.get(server) as MockWebServer
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request) ?: server.dispatch(request)
        }
    }

    /** Starts MainActivity against [server], as a screen already paired with [token] when given. */
    fun launch(server: StandInServer, token: String? = null): ActivityController<MainActivity> {
        // Each test has new app folders, but FileProvider keeps the roots it first saw in a static cache.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        prefs().edit()
            .putString(MainActivity.KEY_SERVER_URL, server.baseUrl)
            .putString(MainActivity.KEY_TOKEN, token)
            .commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Runs the main looper in small steps of fake time, with real pauses, until [condition] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, stepMs: Long = 50, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for: $what")
            shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    fun shown(v: View?) = v != null && v.visibility == View.VISIBLE

    fun playlistJson(id: String, vararg items: String) =
        """{"id":"$id","name":"Playlist $id","items":[${items.joinToString(",")}]}"""

    fun itemJson(contentId: String, type: String, url: String, order: Int, duration: Int? = 1) =
        """{"id":"item-$contentId","contentId":"$contentId","order":$order,"duration":$duration,""" +
            """"content":{"id":"$contentId","title":"$contentId","type":"$type","url":"$url","duration":0}}"""

    fun mediaDir(): File = File(System.getProperty("java.io.tmpdir"), "valvitec-media-" + System.nanoTime()).apply {
        mkdirs()
        val img = BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB)
        ImageIO.write(img, "png", File(this, "pic.png"))
        File(this, "clip.wav").writeBytes(wav(300))
    }

    /** A silent mono PCM WAV of [ms] milliseconds at [rate] Hz with [bytes] bytes a sample. */
    fun wav(ms: Int, rate: Int = 8000, bytes: Int = 2): ByteArray {
        val size = (rate.toLong() * ms / 1000).toInt() * bytes
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            fun le32(v: Int) = writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            writeBytes("RIFF"); le32(36 + size); writeBytes("WAVE")
            writeBytes("fmt "); le32(16); le16(1); le16(1); le32(rate); le32(rate * bytes); le16(bytes); le16(8 * bytes)
            writeBytes("data"); le32(size); write(ByteArray(size) { if (bytes == 1) 0x80.toByte() else 0 })
        }
        return out.toByteArray()
    }
}
