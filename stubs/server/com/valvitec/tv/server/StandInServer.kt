/*
 * Stand-in for the screens' backend: a small server, built on okhttp's mockwebserver, that answers
 * the app's API calls from state kept in memory. It is not the real server that commands screens:
 * it pairs codes, hands out screens, playlists, schedules, commands and versions that a person or a
 * test sets through its /admin calls, serves files of a media folder and records every call.
 */
package com.valvitec.tv.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.Buffer

class StandInServer(
    private val mediaDir: File? = null,
    private val codeTtlMs: Long = 10 * 60_000L
) : Dispatcher() {

    data class Record(val method: String, val path: String, val body: String)

    private class PairCode(val code: String, val screenId: String, val createdAt: Long) {
        @Volatile var token: String? = null
    }

    private val gson = Gson()
    private val server = MockWebServer()
    private val ids = AtomicInteger()
    val records = CopyOnWriteArrayList<Record>()
    private val codes = ConcurrentHashMap<String, PairCode>()
    private val screens = ConcurrentHashMap<String, JsonObject>()
    private val playlists = ConcurrentHashMap<String, JsonObject>()
    private val schedules = ConcurrentHashMap<String, JsonArray>()
    private val integrations = ConcurrentHashMap<String, JsonObject>()
    private val audio = ConcurrentHashMap<String, JsonObject>()
    private val commands = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val screenshots = ConcurrentHashMap<String, ByteArray>()
    private val sockets = ConcurrentHashMap<String, MutableSet<WebSocket>>()
    private val syncStarts = ConcurrentHashMap<String, Long>()
    @Volatile private var version: JsonObject? = null
    /** The completions the screens reported: id, status, result, deviceToken. */
    val completions = CopyOnWriteArrayList<JsonObject>()

    fun start(port: Int = 0): StandInServer {
        server.dispatcher = this
        server.start(InetAddress.getLoopbackAddress(), port)
        return this
    }

    fun stop() = server.shutdown()

    /** This server's base URL, without a trailing slash. */
    val baseUrl: String get() = server.url("/").toString().trimEnd('/')

    /** The recorded calls whose path starts with [prefix]. */
    fun recorded(prefix: String): List<Record> = records.filter { it.path.startsWith(prefix) }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val method = request.method ?: "GET"
        val bytes = request.body.readByteArray()
        val multipart = request.getHeader("Content-Type")?.startsWith("multipart/") == true
        val body = if (multipart) "<${bytes.size} bytes>" else String(bytes)
        records += Record(method, url.encodedPath + (url.encodedQuery?.let { "?$it" } ?: ""), body)
        val p = url.pathSegments
        return try {
            if (multipart) upload(p, request.getHeader("Content-Type")!!, bytes)
            else route(request, method, p, body, url.queryParameter("token")) ?: status(404, "not found")
        } catch (e: Exception) {
            status(400, e.message ?: "bad request")
        }
    }

    private fun route(request: RecordedRequest, method: String, p: List<String>, body: String, token: String?): MockResponse? = when {
        // ── Pairing ──
        method == "POST" && p == listOf("api", "screens", "request-code") -> {
            var code: String
            do { code = (100000 + (Math.random() * 900000).toInt()).toString() } while (codes.containsKey(code))
            val pc = PairCode(code, "screen-" + ids.incrementAndGet(), System.currentTimeMillis())
            codes[code] = pc
            json(mapOf("code" to code, "screenId" to pc.screenId))
        }
        method == "GET" && p.size == 4 && p.take(3) == listOf("api", "screens", "pair-status") -> {
            val pc = codes[p[3]]
            val t = pc?.token
            when {
                pc == null -> null
                t != null -> json(JsonObject().apply {
                    addProperty("status", "paired")
                    addProperty("deviceToken", t)
                    add("screen", screenJson(t))
                })
                System.currentTimeMillis() - pc.createdAt > codeTtlMs -> json(mapOf("status" to "expired"))
                else -> json(mapOf("status" to "pending"))
            }
        }
        method == "GET" && p.size == 4 && p.take(3) == listOf("api", "screens", "token") ->
            screens[p[3]]?.let { json(screenJson(p[3])) }

        // ── Live channel and self-update ──
        method == "GET" && p == listOf("ws") && token != null && screens.containsKey(token) ->
            MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    sockets.getOrPut(token) { ConcurrentHashMap.newKeySet() } += webSocket
                    // Commands queued while the screen was away go out on its channel.
                    val queue = commands[token] ?: return
                    synchronized(queue) { queue.toList().also { queue.clear() } }.forEach { webSocket.send(commandMessage(it)) }
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(1000, null)
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    sockets[token]?.remove(webSocket)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    sockets[token]?.remove(webSocket)
                }
            })
        method == "GET" && p == listOf("api", "app", "check-version") -> {
            val v = version
            val code = v?.get("versionCode")?.asInt ?: 0
            val asked = request.requestUrl!!.queryParameter("versionCode")?.toIntOrNull() ?: 0
            val file = v?.get("file")?.asString?.let { File(mediaDir, it) }
            json(JsonObject().apply {
                addProperty("currentVersion", v?.get("versionName")?.asString)
                addProperty("currentVersionCode", code)
                addProperty("deviceVersionCode", asked)
                addProperty("needsUpdate", code > asked)
                addProperty("autoUpgrade", v?.get("autoUpgrade")?.asBoolean ?: true)
                if (file != null && file.isFile) {
                    addProperty("downloadUrl", "$baseUrl/media/${file.name}")
                    addProperty("size", file.length())
                    addProperty("sha256", v.get("sha256")?.asString ?: sha256(file.readBytes()))
                }
                v?.get("changelog")?.let { add("changelog", it) }
            })
        }
        method == "POST" && p == listOf("api", "sync", "init") -> {
            syncStarts[JsonParser.parseString(body).asJsonObject.get("playlistId").asString] = System.currentTimeMillis()
            json(mapOf("ok" to true))
        }
        method == "GET" && p.size == 3 && p.take(2) == listOf("api", "sync") -> playlists[p[2]]?.let { syncPosition(p[2], it) }

        // ── Playlists, schedules, CDN ──
        method == "GET" && p.size == 3 && p.take(2) == listOf("api", "device-playlist") ->
            playlists[p[2]]?.let { json(absolute(it)) }
        method == "GET" && p.size == 4 && p.take(3) == listOf("api", "schedules", "screen") ->
            json(schedules[p[3]] ?: JsonArray())
        method == "POST" && p == listOf("api", "refresh-cdn") -> {
            val contentId = JsonParser.parseString(body).asJsonObject.get("contentId").asString
            contentUrl(contentId)?.let { json(mapOf("videoUrl" to it.substringBefore('?') + "?sig=" + ids.incrementAndGet())) }
        }
        method == "POST" && p == listOf("api", "play-event") -> json(mapOf("ok" to true))
        method == "POST" && p == listOf("api", "device", "heartbeat") -> json(mapOf("ok" to true))
        method == "POST" && p == listOf("api", "device", "diagnostics") -> json(mapOf("ok" to true))
        method == "POST" && p.size == 4 && p.take(3) == listOf("api", "audience", "device") -> json(mapOf("ok" to true))
        method == "GET" && p.size == 4 && p.take(3) == listOf("api", "device", "integration-content") ->
            integrations[p[3]]?.let { json(it) }
        method == "GET" && p.size == 2 && p[0] == "media" -> media(p[1])
        method == "GET" && p.size == 2 && p[0] == "screenshots" -> screenshots[p[1]]?.let {
            MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(it))
        }

        // ── Commands ──
        method == "GET" && p.size == 4 && p[0] == "api" && p[1] == "screens" && p[3] == "pending-commands" -> {
            val queue = commands[p[2]] ?: mutableListOf()
            val due = synchronized(queue) { queue.toList().also { queue.clear() } }
            json(JsonArray().apply { due.forEach { add(it) } })
        }
        method == "POST" && p.size == 4 && p.take(2) == listOf("api", "commands") && p[3] == "complete" -> {
            completions += JsonParser.parseString(body).asJsonObject.apply { addProperty("id", p[2]) }
            json(mapOf("ok" to true))
        }

        // ── Admin calls, for a person or a test ──
        method == "POST" && p.size == 3 && p.take(2) == listOf("admin", "pair") -> {
            val pc = codes[p[2]] ?: return null
            val t = pc.token ?: UUID.randomUUID().toString().also { t ->
                screens[t] = JsonObject().apply {
                    addProperty("id", pc.screenId)
                    addProperty("name", "Экран ${pc.code}")
                    addProperty("deviceToken", t)
                }
                pc.token = t
            }
            json(mapOf("deviceToken" to t, "screenId" to pc.screenId))
        }
        method == "POST" && p.size in 2..3 && p.take(2) == listOf("admin", "screen") -> {
            val changes = JsonParser.parseString(body).asJsonObject
            val targets = if (p.size == 3) listOfNotNull(screens[p[2]]) else screens.values.toList()
            if (targets.isEmpty()) null else {
                targets.forEach { s -> changes.entrySet().forEach { (k, v) -> s.add(k, v) } }
                json(JsonArray().apply { targets.forEach { add(it) } })
            }
        }
        method == "POST" && p == listOf("admin", "playlist") -> {
            val pl = JsonParser.parseString(body).asJsonObject
            playlists[pl.get("id").asString] = pl
            json(pl)
        }
        method == "POST" && p.size == 3 && p.take(2) == listOf("admin", "schedules") -> {
            schedules[p[2]] = JsonParser.parseString(body).asJsonArray
            json(schedules[p[2]]!!)
        }
        method == "GET" && p.size == 4 && p.take(3) == listOf("api", "audio", "device") ->
            audio[p[3]]?.let { a ->
                json(a.deepCopy().apply { getAsJsonArray("tracks")?.forEach { absoluteUrl(it.asJsonObject) } })
            }
        method == "POST" && p.size == 3 && p.take(2) == listOf("admin", "audio") -> {
            audio[p[2]] = JsonParser.parseString(body).asJsonObject
            json(audio[p[2]]!!)
        }
        method == "POST" && p.size == 3 && p.take(2) == listOf("admin", "integration") -> {
            val screen = screens[p[2]] ?: return null
            val c = JsonParser.parseString(body).asJsonObject
            c.addProperty("screenId", screen.get("id").asString)
            c.addProperty("lastSyncAt", java.time.Instant.now().toString())
            integrations[p[2]] = c
            json(c)
        }
        method == "POST" && p.size == 3 && p.take(2) == listOf("admin", "command") && screens.containsKey(p[2]) -> {
            val c = JsonParser.parseString(body).asJsonObject
            val payload = c.get("payload")
            val cmd = JsonObject().apply {
                addProperty("id", "cmd-" + ids.incrementAndGet())
                addProperty("type", c.get("type").asString)
                if (payload != null && !payload.isJsonNull) {
                    addProperty("payload", if (payload.isJsonPrimitive) payload.asString else payload.toString())
                }
            }
            // A screen on its live channel gets the command at once; others fetch it when they poll.
            val open = sockets[p[2]].orEmpty()
            if (open.isNotEmpty()) {
                open.forEach { it.send(commandMessage(cmd)) }
            } else {
                val queue = commands.getOrPut(p[2]) { mutableListOf() }
                synchronized(queue) { queue += cmd }
            }
            json(cmd)
        }
        method == "POST" && p.size == 3 && p.take(2) == listOf("admin", "ws") -> {
            val open = sockets[p[2]].orEmpty()
            open.forEach { it.send(body) }
            json(mapOf("sent" to open.size))
        }
        method == "POST" && p.size == 4 && p.take(2) == listOf("admin", "ws") && p[3] == "close" -> {
            val open = sockets.remove(p[2]).orEmpty()
            open.forEach { it.close(1001, "closed by the server") }
            json(mapOf("closed" to open.size))
        }
        method == "POST" && p == listOf("admin", "version") -> {
            version = JsonParser.parseString(body).asJsonObject
            json(version!!)
        }
        method == "POST" && p.size == 3 && p.take(2) == listOf("admin", "sync") -> {
            val elapsed = JsonParser.parseString(body).asJsonObject.get("elapsed").asDouble
            syncStarts[p[2]] = System.currentTimeMillis() - (elapsed * 1000).toLong()
            json(mapOf("ok" to true))
        }
        method == "GET" && p == listOf("admin", "completions") -> json(JsonArray().apply { completions.forEach { add(it) } })
        method == "GET" && p == listOf("admin", "records") -> json(records)
        else -> null
    }

    /** A screenshot upload: the multipart part "file" is kept and served under /screenshots/. */
    private fun upload(p: List<String>, contentType: String, bytes: ByteArray): MockResponse {
        if (p.size != 4 || p[0] != "api" || p[1] != "screens" || p[3] != "screenshot" || !screens.containsKey(p[2])) {
            return status(404, "not found")
        }
        val boundary = contentType.substringAfter("boundary=").trim('"')
        MultipartReader(Buffer().write(bytes), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                if (part.headers["Content-Disposition"]?.contains("name=\"file\"") == true) {
                    val name = "shot-" + ids.incrementAndGet() + ".png"
                    screenshots[name] = part.body.readByteArray()
                    return json(mapOf("url" to "$baseUrl/screenshots/$name"))
                }
            }
        }
        return status(400, "no file part")
    }

    private fun commandMessage(cmd: JsonObject) = JsonObject().apply {
        addProperty("type", "command")
        add("id", cmd.get("id"))
        add("commandType", cmd.get("type"))
        cmd.get("payload")?.let { add("payload", it) }
    }.toString()

    /** Open live channels of [token]. */
    fun socketCount(token: String) = sockets[token]?.size ?: 0

    /** Where a playlist started at its sync start (the first ask, or /api/sync/init) stands now. */
    private fun syncPosition(id: String, playlist: JsonObject): MockResponse {
        val now = System.currentTimeMillis()
        val durations = playlist.getAsJsonArray("items").map { item ->
            val o = item.asJsonObject
            (o.get("duration")?.takeIf { !it.isJsonNull }?.asInt ?: o.getAsJsonObject("content").get("duration").asInt)
                .let { if (it > 0) it else 10 }.toDouble()
        }
        val elapsed = (now - syncStarts.getOrPut(id) { now }) / 1000.0
        var pos = if (durations.isEmpty()) 0.0 else elapsed % durations.sum()
        var index = 0
        while (index < durations.size - 1 && pos >= durations[index]) pos -= durations[index++]
        return json(mapOf(
            "itemIndex" to index, "elapsed" to elapsed, "itemPosition" to pos,
            "remaining" to (durations.getOrElse(index) { 0.0 } - pos), "serverTime" to now
        ))
    }

    private fun sha256(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /** The screen of [token] with its playlist (by "playlistId") filled in. */
    private fun screenJson(token: String): JsonObject {
        val s = screens[token]!!.deepCopy()
        val plId = s.get("playlistId")?.takeIf { it.isJsonPrimitive }?.asString
        if (plId != null) s.add("playlist", playlists[plId]?.let { absolute(it) })
        return s
    }

    /** A copy of [playlist] whose item urls that start with "/" are made absolute to this server. */
    private fun absolute(playlist: JsonObject): JsonObject {
        val copy = playlist.deepCopy()
        copy.getAsJsonArray("items")?.forEach { item ->
            item.asJsonObject.getAsJsonObject("content")?.let { absoluteUrl(it) }
        }
        return copy
    }

    private fun absoluteUrl(o: JsonObject) {
        val u = o.get("url")?.asString ?: return
        if (u.startsWith("/")) o.addProperty("url", baseUrl + u)
    }

    private fun contentUrl(contentId: String): String? = playlists.values.asSequence()
        .flatMap { absolute(it).getAsJsonArray("items")?.asSequence() ?: emptySequence() }
        .map { it.asJsonObject }
        .firstOrNull { it.get("contentId")?.asString == contentId }
        ?.getAsJsonObject("content")?.get("url")?.asString

    private fun media(name: String): MockResponse? {
        val dir = mediaDir ?: return null
        val f = File(dir, name)
        if (!f.isFile || f.canonicalFile.parentFile != dir.canonicalFile) return null
        return MockResponse().setHeader("Content-Type", contentType(name)).setBody(Buffer().write(f.readBytes()))
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "mp4" -> "video/mp4"
        "wav" -> "audio/wav"
        "mp3" -> "audio/mpeg"
        "html" -> "text/html; charset=utf-8"
        "apk" -> "application/vnd.android.package-archive"
        else -> "application/octet-stream"
    }

    private fun json(value: Any): MockResponse = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(if (value is JsonElement) value.toString() else gson.toJson(value))

    private fun status(code: Int, message: String) = MockResponse().setResponseCode(code).setBody(message)
}

/**
 * Starts the stand-in on a loopback port and serves until stopped. System properties:
 * port (8080), media (a folder served under /media/), codeTtl (seconds a pairing code lives, 600).
 */
fun main() {
    val media = System.getProperty("media")?.let { File(it) }
    val ttl = (System.getProperty("codeTtl")?.toLong() ?: 600L) * 1000
    val server = StandInServer(media, ttl).start(System.getProperty("port")?.toInt() ?: 8080)
    println("Stand-in server on ${server.baseUrl}, media from ${media?.absolutePath ?: "(none)"}")
    Thread.currentThread().join()
}
