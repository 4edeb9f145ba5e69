/*
 * Wraps the device's HTTP calls to the server rooted at baseUrl, covering pairing, configuration
 * and playlist fetches, reporting, command polling and completion, sync, version checks and
 * audience data. Each public method is a suspend function that moves to Dispatchers.IO, builds an
 * OkHttp request on the one shared client, runs it synchronously and closes the response. Calls
 * that fetch a single object go through executeAndParse with Gson, and reporting calls return
 * whether the status was 2xx. Every public method catches exceptions and returns null, false or an
 * empty list instead, so callers cannot tell a failed call from an empty answer.
 */
package com.valvitec.tv

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ApiClient(val baseUrl: String) {

    /**
     * A single client serves every call, so connections are pooled across them. A connect wait
     * over 10 s or a read stall over 30 s throws, and the calling method's catch turns that into
     * its failure value.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Shared Gson with default settings, used both to serialize request maps and to parse
     * single-object responses.
     */
    private val gson = Gson()
    private val jsonType = "application/json".toMediaType()

    // Runs the request and parses the body only for a successful response with a body.
    private inline fun <T> executeAndParse(request: Request, parser: (String) -> T): T? {
        // execute() blocks the thread, which is why every caller runs inside
        // withContext(Dispatchers.IO).
        val response = client.newCall(request).execute()
        // The finally closes the response on every path, including when the parser throws. That
        // exception then reaches the caller's catch, which returns null.
        try {
            if (response.isSuccessful) {
                val body = response.body?.string()
                // The whole body is read as one string before parsing. A non-2xx status or a
                // missing body gives null without calling the parser.
                return body?.let { parser(it) }
            }
            return null
        } finally {
            response.close()
        }
    }

    // ── Qurilma ulash ──

    suspend fun requestPairingCode(): PairingCodeResponse? = withContext(Dispatchers.IO) {
        try {
            // The endpoint takes no input, so the POST carries only an empty JSON object.
            val body = "{}".toRequestBody(jsonType)
            val request = Request.Builder()
                .url("$baseUrl/api/screens/request-code")
                .post(body)
                .build()

            executeAndParse(request) { gson.fromJson(it, PairingCodeResponse::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun checkPairStatus(code: String): PairStatusResponse? = withContext(Dispatchers.IO) {
        try {
            // The code goes into the path as given. The result is null for a non-2xx status, an
            // empty body, or a network or parse error.
            val request = Request.Builder()
                .url("$baseUrl/api/screens/pair-status/$code")
                .get()
                .build()

            executeAndParse(request) { gson.fromJson(it, PairStatusResponse::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    // ── Qurilma token orqali ──

    suspend fun getScreenByToken(token: String): ScreenConfig? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/screens/token/$token")
                .get()
                .build()

            executeAndParse(request) { gson.fromJson(it, ScreenConfig::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun heartbeat(token: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Apart from the token, the fields are fixed values, so every heartbeat reports the
            // same version and device type.
            val data = gson.toJson(mapOf(
                "token" to token,
                "appVersion" to "2.1.2",
                "deviceType" to "android"
            ))
            val body = data.toRequestBody(jsonType)
            val request = Request.Builder()
                .url("$baseUrl/api/device/heartbeat")
                .post(body)
                .build()

            val response = client.newCall(request).execute()
            try {
                // Only the status decides the result; the response body is never read.
                response.isSuccessful
            } finally {
                response.close()
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Sends telemetry, logs or a screenshot URL with the device token; true when the server accepted
     * it.
     */
    suspend fun reportDiagnostics(deviceToken: String?, data: Map<String, Any?>): Boolean = withContext(Dispatchers.IO) {
        try {
            // Adding the pair to the map builds a new map in which deviceToken replaces any
            // "token" key already in data. A null deviceToken leaves the key out of the JSON under
            // Gson's default settings.
            val body = gson.toJson(data + ("token" to deviceToken)).toRequestBody(jsonType)
            val request = Request.Builder()
                .url("$baseUrl/api/device/diagnostics")
                .post(body)
                .build()

            val response = client.newCall(request).execute()
            try {
                response.isSuccessful
            } finally {
                response.close()
            }
        } catch (e: Exception) {
            false
        }
    }

    // ── Play Event ──

    suspend fun reportPlayEvent(
        contentId: String,
        screenId: String,
        playlistId: String?,
        startedAt: String,
        endedAt: String?,
        duration: Int?
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // These three fields are always sent; the optional ones are added below only when
            // present.
            val reqData = mutableMapOf<String, Any?>(
                "contentId" to contentId,
                "screenId" to screenId,
                "startedAt" to startedAt
            )
            // Null optionals are skipped rather than stored. For example, playlistId null, endedAt
            // set and duration 30 produce the keys contentId, screenId, startedAt, endedAt and
            // duration.
            playlistId?.let { reqData["playlistId"] = it }
            endedAt?.let { reqData["endedAt"] = it }
            duration?.let { reqData["duration"] = it }

            val body = gson.toJson(reqData).toRequestBody(jsonType)
            val request = Request.Builder()
                .url("$baseUrl/api/play-event")
                .post(body)
                .build()

            val response = client.newCall(request).execute()
            try {
                response.isSuccessful
            } finally {
                response.close()
            }
        } catch (e: Exception) {
            false
        }
    }

    // ── Commands polling ──

    suspend fun getPendingCommands(deviceToken: String): List<Command> = withContext(Dispatchers.IO) {
        try {
            val url = "$baseUrl/api/screens/$deviceToken/pending-commands"
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            try {
                // The body is read once into a string so that the same text can be logged and then
                // parsed.
                val responseBody = response.body?.string()
                // Only the first 8 characters of the token appear in the log line.
                Log.d("ApiClient", "Pending commands URL: $baseUrl/api/screens/${deviceToken.take(8)}.../pending-commands")
                Log.d("ApiClient", "Pending commands status: ${response.code}")
                Log.d("ApiClient", "Pending commands body: ${responseBody?.take(500)}")
                if (response.isSuccessful && responseBody != null) {
                    // The anonymous TypeToken subclass keeps the List<Command> element type at
                    // runtime. Without it, Gson would build generic maps instead of Command
                    // objects.
                    val listType = object : TypeToken<List<Command>>() {}.type
                    val parsed = Gson().fromJson<List<Command>>(responseBody, listType)
                    Log.d("ApiClient", "Parsed commands count: ${parsed?.size ?: "null"}")
                    // Gson returns null for an empty body, which becomes an empty list here.
                    parsed ?: emptyList()
                } else {
                    Log.e("ApiClient", "Pending commands failed: ${response.code}")
                    emptyList()
                }
            } finally {
                response.close()
            }
        } catch (e: Exception) {
            // A network or parse error gives the same empty list as having no pending commands.
            Log.e("ApiClient", "Pending commands exception: ${e.javaClass.simpleName}: ${e.message}")
            emptyList()
        }
    }

    suspend fun completeCommand(
        commandId: String,
        status: String,
        result: String? = null,
        jwtToken: String? = null
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // Under Gson's default settings, a null result or token is left out of the JSON rather
            // than sent as null.
            val data = gson.toJson(mapOf("status" to status, "result" to result, "deviceToken" to jwtToken))
            val body = data.toRequestBody(jsonType)
            val request = Request.Builder()
                .url("$baseUrl/api/commands/$commandId/complete")
                .post(body)
                .build()
            // The token is cut to 8 characters so the full value does not appear in the log.
            Log.d("ApiClient", "completeCommand: id=$commandId status=$status deviceToken=${jwtToken?.take(8)}")
            val response = client.newCall(request).execute()
            try {
                // The body is read only for the log; the result depends on the status alone.
                val resBody = response.body?.string()
                Log.d("ApiClient", "completeCommand response: ${response.code} ${resBody?.take(200)}")
                response.isSuccessful
            } finally {
                response.close()
            }
        } catch (e: Exception) {
            Log.e("ApiClient", "completeCommand error: ${e.javaClass.simpleName}: ${e.message}")
            false
        }
    }

    /** Reports a command as carried out, with an optional result. */
    suspend fun confirmCommand(commandId: String, deviceToken: String?, result: String? = null): Boolean =
        completeCommand(commandId, "done", result, deviceToken)

    /** Reports a command as failed with its error. */
    suspend fun failCommand(commandId: String, deviceToken: String?, error: String?): Boolean =
        completeCommand(commandId, "failed", error, deviceToken)

    // ── Schedules ──

    suspend fun getSchedules(screenId: String): List<ScheduleItem> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/schedules/screen/$screenId")
                .get()
                .build()

            val response = client.newCall(request).execute()
            try {
                // Any non-2xx status yields an empty list rather than null.
                if (response.isSuccessful) {
                    val body = response.body?.string()
                    val listType = object : TypeToken<List<ScheduleItem>>() {}.type
                    // Gson returns null for a null or empty body, which the elvis operator maps to
                    // an empty list.
                    Gson().fromJson<List<ScheduleItem>>(body, listType) ?: emptyList()
                } else emptyList()
            } finally {
                response.close()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun getPlaylistById(id: String): Playlist? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/device-playlist/$id")
                .get()
                .build()

            // Same contract as the other single-object fetches: null on a non-2xx status, a
            // missing body, or any error.
            executeAndParse(request) { gson.fromJson(it, Playlist::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun refreshCdnUrl(contentId: String, deviceToken: String): String? = withContext(Dispatchers.IO) {
        try {
            val data = gson.toJson(mapOf("contentId" to contentId, "deviceToken" to deviceToken))
            val request = Request.Builder()
                .url("$baseUrl/api/refresh-cdn")
                .post(data.toRequestBody(jsonType))
                .build()
            // Unlike the other methods, the response is closed straight after its body is read,
            // before the status check. isSuccessful reads only the status code, which stays
            // available after close.
            val response = client.newCall(request).execute()
            val body = response.body?.string()
            response.close()
            if (response.isSuccessful && body != null) {
                // Parsing into a raw Map gives untyped values, so numbers would arrive as Double
                // and nested objects as maps.
                val json = gson.fromJson(body, Map::class.java) as Map<String, Any?>
                // The URL is returned only when "videoUrl" exists and is a string; a missing key
                // or any other type gives null.
                json["videoUrl"] as? String
            } else null
        } catch (e: Exception) {
            null
        }
    }

    // ── Sync ──

    suspend fun getSyncPosition(playlistId: String): SyncPosition? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/sync/$playlistId")
                .get()
                .build()

            executeAndParse(request) { gson.fromJson(it, SyncPosition::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun initSync(playlistId: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // The request body holds only the playlist id; the answer is the 2xx check alone.
            val data = gson.toJson(mapOf("playlistId" to playlistId))
            val body = data.toRequestBody(jsonType)
            val request = Request.Builder()
                .url("$baseUrl/api/sync/init")
                .post(body)
                .build()

            val response = client.newCall(request).execute()
            try {
                response.isSuccessful
            } finally {
                response.close()
            }
        } catch (e: Exception) {
            false
        }
    }

    // ── Self-update ──

    suspend fun checkVersion(token: String, platform: String, versionCode: Int): CheckVersionResponse? = withContext(Dispatchers.IO) {
        try {
            // toHttpUrl throws on a malformed baseUrl, and the catch turns that into null. The
            // builder percent-encodes each query value, so versionCode 42 becomes
            // "versionCode=42".
            val url = "$baseUrl/api/app/check-version".toHttpUrl().newBuilder()
                .addQueryParameter("token", token)
                .addQueryParameter("platform", platform)
                .addQueryParameter("versionCode", versionCode.toString())
                .build()
            val request = Request.Builder().url(url).get().build()

            executeAndParse(request) { gson.fromJson(it, CheckVersionResponse::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    // ── Audience ──

    suspend fun sendAudienceEvent(
        screenId: String,
        faceCount: Int,
        genderM: Int,
        genderF: Int,
        ageRanges: Map<String, Int>,
        dwellTime: Int
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // ageRanges is serialized as a nested JSON object, so a map of "18-24" to 3 becomes
            // {"18-24":3}. screenId is sent both in the path and in the body.
            val data = gson.toJson(mapOf(
                "screenId" to screenId,
                "faceCount" to faceCount,
                "genderM" to genderM,
                "genderF" to genderF,
                "ageRanges" to ageRanges,
                "dwellTime" to dwellTime
            ))
            val body = data.toRequestBody(jsonType)
            val request = Request.Builder()
                .url("$baseUrl/api/audience/device/$screenId")
                .post(body)
                .build()

            // Only the status counts; a non-2xx reply and an exception both give false.
            val response = client.newCall(request).execute()
            try {
                response.isSuccessful
            } finally {
                response.close()
            }
        } catch (e: Exception) {
            false
        }
    }

    // ── Audio device ──

    suspend fun getAudioDevice(screenId: String): AudioDeviceResponse? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/audio/device/$screenId")
                .get()
                .build()

            // Null when the status is not 2xx, the body is missing, or the request or parse fails.
            executeAndParse(request) { gson.fromJson(it, AudioDeviceResponse::class.java) }
        } catch (e: Exception) {
            null
        }
    }

    // ── Integration Content ──

    suspend fun getIntegrationContent(token: String): IntegrationContentResponse? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("$baseUrl/api/device/integration-content/$token")
                .get()
                .build()

            // The token goes into the path as given, and the result follows the same
            // null-on-failure contract as the other fetches.
            executeAndParse(request) { gson.fromJson(it, IntegrationContentResponse::class.java) }
        } catch (e: Exception) {
            null
        }
    }
}
