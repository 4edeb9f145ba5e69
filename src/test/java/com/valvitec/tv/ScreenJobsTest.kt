/*
 * Exercises MainActivity's background jobs under Robolectric against one StandInServer per test.
 * These are schedule choice and periodic refresh, integration HTML, heartbeat and diagnostics, the
 * web autoplay script, the secret menu, and the PlaybackService notification. Most tests set state
 * on the server through its admin routes, launch the activity and wait for its requests or view
 * changes. Schedules are keyed by the screen id the server reports for the paired token, which is
 * why that id is read at setup. The last three tests call the top-level inTimeWindow and
 * activeSchedule functions directly with fixed Calendars, checking window edges and priority
 * choice without an activity.
 */
package com.valvitec.tv

import android.app.Notification
import android.view.View
import android.view.ViewGroup
import com.valvitec.tv.TestSupport.call
import com.valvitec.tv.TestSupport.itemJson
import com.valvitec.tv.TestSupport.launch
import com.valvitec.tv.TestSupport.pairScreen
import com.valvitec.tv.TestSupport.playlistJson
import com.valvitec.tv.TestSupport.prefs
import com.valvitec.tv.TestSupport.shown
import com.valvitec.tv.TestSupport.waitUntil
import com.valvitec.tv.server.StandInServer
import java.io.File
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Schedules, integration content, refresh, heartbeat, autoplay, secret menu, service. */
@RunWith(RobolectricTestRunner::class)
class ScreenJobsTest {
    private val server = StandInServer().start()
    private val token = pairScreen(server)
    /**
     * The id comes straight from the server's token lookup, because the schedules route uses the
     * screen id rather than the token.
     */
    private val screenId = prefsFreeScreenId()

    private fun prefsFreeScreenId(): String =
        com.google.gson.JsonParser.parseString(call(server, "GET", "/api/screens/token/$token")).asJsonObject.get("id").asString

    @After
    fun stop() = server.stop()

    /**
     * Web items here have duration argument 1. With a start time, startTime and endTime are
     * spliced in just before the "order" key, both as quoted strings.
     */
    private fun web(id: String, order: Int = 1, start: String? = null, end: String? = null) =
        itemJson(id, "web", "https://example.org/$id", order, 1).let { json ->
            if (start == null) json else json.replaceFirst("\"order\"", "\"startTime\":\"$start\",\"endTime\":\"$end\",\"order\"")
        }

    private fun MainActivity.page() = shadowOf(webView).lastLoadedUrl

    @Test
    fun scheduleChoosesItsPlaylistAndRefreshAppliesAChange() {
        // An active schedule with no time bounds must win over the screen's own playlist. Once the
        // schedules become an empty list, the periodic refresh must go back to "own" within 20 s,
        // which shows in both the page and lastScheduleKey.
        call(server, "POST", "/admin/playlist", playlistJson("own", itemJson("own", "web", "https://example.org/own", 1, 30)))
        call(server, "POST", "/admin/playlist", playlistJson("sched", itemJson("sch", "web", "https://example.org/sch", 1, 30)))
        call(server, "POST", "/admin/screen/$token", """{"playlistId":"own"}""")
        call(server, "POST", "/admin/schedules/$screenId",
            """[{"id":"s1","playlistId":"sched","timeFrom":null,"timeTo":null,"priority":1,"active":true}]""")
        val a = launch(server, token).get()
        waitUntil("the schedule's playlist") { a.page() == "https://example.org/sch" }

        call(server, "POST", "/admin/schedules/$screenId", "[]")
        waitUntil("the screen's playlist after a refresh", timeoutMs = 20_000, stepMs = 1000) { a.page() == "https://example.org/own" }
        assertEquals("own", a.lastScheduleKey)
    }

    @Test
    fun integrationHtmlReachesTheWebViewAndIsRefreshed() {
        // With hasIntegrations set, the server's HTML is loaded through loadDataWithBaseURL
        // instead of a URL. A refreshInterval of 5 makes the activity fetch it again, so changed
        // HTML appears without a relaunch.
        call(server, "POST", "/admin/screen/$token", """{"hasIntegrations":true}""")
        call(server, "POST", "/admin/integration/$token", """{"html":"<p>Курсы валют</p>","refreshInterval":5}""")
        val a = launch(server, token).get()
        waitUntil("integration html") { shadowOf(a.webView).lastLoadDataWithBaseURL?.data == "<p>Курсы валют</p>" }
        assertTrue(shown(a.webView))
        call(server, "POST", "/admin/integration/$token", """{"html":"<p>Погода</p>","refreshInterval":5}""")
        waitUntil("refreshed html", stepMs = 500) { shadowOf(a.webView).lastLoadDataWithBaseURL?.data == "<p>Погода</p>" }
    }

    @Test
    fun heartbeatAndTelemetryReachTheServer() {
        // The heartbeat and diagnostics bodies both carry the token, and diagnostics include
        // uptime_seconds. A second heartbeat must follow, awaited in 1 s steps.
        launch(server, token)
        waitUntil("heartbeat and diagnostics") { server.recorded("/api/device/diagnostics").isNotEmpty() }
        assertTrue(server.recorded("/api/device/heartbeat")[0].body.contains("\"token\":\"$token\""))
        val diag = server.recorded("/api/device/diagnostics")[0].body
        assertTrue(diag, diag.contains("\"token\":\"$token\"") && diag.contains("uptime_seconds"))
        waitUntil("the next heartbeat a minute later", stepMs = 1000) { server.recorded("/api/device/heartbeat").size >= 2 }
    }

    @Test
    fun webItemGetsTheAutoplayScriptUntilTheItemChanges() {
        // No script is run when the page first loads. The script calling play() comes later, and
        // pendingAutoplay stays true while the same item is shown.
        call(server, "POST", "/admin/playlist", playlistJson("p", itemJson("w", "web", "https://example.org/v", 1, 30)))
        call(server, "POST", "/admin/screen/$token", """{"playlistId":"p"}""")
        val a = launch(server, token).get()
        waitUntil("page") { a.page() == "https://example.org/v" }
        assertNull(shadowOf(a.webView).lastEvaluatedJavascript)
        waitUntil("autoplay script") { shadowOf(a.webView).lastEvaluatedJavascript?.contains("play()") == true }
        assertTrue(a.pendingAutoplay)
    }

    @Test
    fun secretMenuShowsItsInfoAndEachButtonActs() {
        // A click on the content root toggles the menu. The info must show the version, server
        // URL, the first 8 characters of the token and the screen id. The cache button empties
        // cacheDir, closes the menu and reloads the screen, seen as more token lookups. The
        // pairing button drops the token and shows a fresh code. Exit finishes the activity.
        val a = launch(server, token).get()
        waitUntil("screen loaded") { shown(a.emptyView) }
        val root = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val menu = a.findViewById<View>(R.id.secret_menu)

        root.performClick()
        assertTrue(shown(menu))
        val info = a.findViewById<android.widget.TextView>(R.id.secret_info).text.toString()
        assertTrue(info, info.contains("2.1.2") && info.contains(server.baseUrl) && info.contains(token.take(8)) && info.contains(screenId))
        root.performClick()
        assertFalse(shown(menu))

        val junk = File(a.cacheDir, "old.bin").apply { writeText("x") }
        val loads = server.recorded("/api/screens/token/").size
        root.performClick()
        a.findViewById<View>(R.id.btn_cache).performClick()
        assertFalse(junk.exists())
        assertFalse(shown(menu))
        waitUntil("screen reloaded") { server.recorded("/api/screens/token/").size > loads }

        root.performClick()
        a.findViewById<View>(R.id.btn_pairing).performClick()
        assertNull(prefs().getString(MainActivity.KEY_TOKEN, null))
        waitUntil("pairing again") { shown(a.findViewById(R.id.pairing_view)) && a.pairingCode.text.length == 6 }

        root.performClick()
        a.findViewById<View>(R.id.btn_exit).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun playbackServiceIsStartedAndPostsItsNotification() {
        // Launch must start PlaybackService. Creating it from that intent has to post an ongoing
        // foreground notification with the title "valvitec".
        launch(server, token)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(PlaybackService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(PlaybackService::class.java, intent).create().get()
        val n = shadowOf(service).lastForegroundNotification
        assertEquals("valvitec", n.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }

    @Test
    fun playNextSkipsItemsOutsideTheirWindow() {
        // b's window opens two hours from now and closes an hour later, so it is never open during
        // the test. For example, at 14:35 it gets 16:00 to 17:00. After a, playback must go
        // straight to c, and no play event may name b.
        val now = Calendar.getInstance()
        val later = "%02d:00".format((now.get(Calendar.HOUR_OF_DAY) + 2) % 24)
        val after = "%02d:00".format((now.get(Calendar.HOUR_OF_DAY) + 3) % 24)
        call(server, "POST", "/admin/playlist", playlistJson("p", web("a", 1), web("b", 2, later, after), web("c", 3)))
        call(server, "POST", "/admin/screen/$token", """{"playlistId":"p"}""")
        val a = launch(server, token).get()
        waitUntil("first item") { a.page() == "https://example.org/a" }
        waitUntil("item c, past b") { a.page() == "https://example.org/c" }
        assertTrue(server.recorded("/api/play-event").none { it.body.contains("\"contentId\":\"b\"") })
    }

    /**
     * Builds a Calendar from the date string, with the month lowered by one for Calendar's
     * zero-based months. check fails fast if the weekday is not the one the test assumes.
     */
    private fun at(day: Int, hh: Int, mm: Int = 0, date: String = "2026-12-14") = Calendar.getInstance().apply {
        val (y, m, d) = date.split('-').map { it.toInt() }
        set(y, m - 1, d, hh, mm, 0)
        check(get(Calendar.DAY_OF_WEEK) == day)
    }

    @Test
    fun windowRuleEdges() {
        val mondayLate = at(Calendar.MONDAY, 23, 30)
        val mondayNoon = at(Calendar.MONDAY, 12)
        val sunday = at(Calendar.SUNDAY, 1, date = "2026-12-20")
        // past midnight
        assertTrue(inTimeWindow(mondayLate, "22:00", "02:00", null))
        // A 22:00 to 02:00 window wraps past midnight, so both 23:30 and 01:00 are inside it and
        // noon is not.
        assertTrue(inTimeWindow(sunday, "22:00", "02:00", null))
        assertFalse(inTimeWindow(mondayNoon, "22:00", "02:00", null))
        // The end time is exclusive: noon is outside 09:00 to 12:00. An empty days string leaves
        // every day open.
        assertFalse(inTimeWindow(mondayNoon, "09:00", "12:00", null))
        assertTrue(inTimeWindow(mondayNoon, null, null, ""))
        // days: Monday is 1, Sunday 7
        assertTrue(inTimeWindow(mondayNoon, null, null, "1,3"))
        // Days number Monday 1 to Sunday 7, and a space after a comma is still read as a day.
        assertFalse(inTimeWindow(sunday, null, null, "1,2,3,4,5,6"))
        assertTrue(inTimeWindow(sunday, null, null, "6, 7"))
        // dates: the first 10 characters, null is open
        assertTrue(inTimeWindow(mondayNoon, null, null, null, "2026-12-14T10:00:00Z", "2026-12-14"))
        // Dates compare on their first 10 characters only, so a full timestamp on the day itself
        // passes. A start after the day, or an end before it, fails.
        assertFalse(inTimeWindow(mondayNoon, null, null, null, "2026-12-15", null))
        assertFalse(inTimeWindow(mondayNoon, null, null, null, null, "2026-12-13"))
    }

    @Test
    fun activeScheduleTakesTheHighestPriorityAmongActiveOnes() {
        // Builds a ScheduleItem whose id is repeated in one field, with playlist pl-<id>, optional
        // times, a priority and an active flag; all other arguments are null.
        fun s(id: String, priority: Int?, active: Boolean = true, from: String? = null, to: String? = null) =
            ScheduleItem(id, null, "pl-$id", id, from, to, null, null, null, priority, active, null)
        val noon = at(Calendar.MONDAY, 12)
        // The highest priority wins, and a null priority loses even to 1.
        assertEquals("high", activeSchedule(listOf(s("low", 1), s("high", 5), s("none", null)), noon)?.id)
        // Priority 9 does not help a disabled schedule or one whose 22:00 to 06:00 window excludes
        // noon, so "low" is chosen. With nothing active the result is null.
        assertEquals("low", activeSchedule(listOf(s("low", 1), s("off", 9, active = false), s("night", 9, from = "22:00", to = "06:00")), noon)?.id)
        assertNull(activeSchedule(listOf(s("off", 9, active = false)), noon))
    }
}
