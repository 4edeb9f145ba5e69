/*
 * Builds a flat map of device telemetry by running battery, storage, memory, CPU, Wi-Fi and
 * network-interface collectors in a fixed order, all writing into one shared mutable map.
 * Exceptions from each collector are swallowed in collect, so a failing probe only leaves its keys
 * absent. The network collector runs after the Wi-Fi one and can overwrite local_ip. CPU sampling
 * sleeps for 200 ms, so collect can block its caller for about that long.
 */
package com.valvitec.tv

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import java.io.File

/**
 * Збір телеметрії на пристрої.
 * Повний список: battery_level/charging, cpu_usage, ram_*, storage_*, uptime_seconds,
 * wifi_ssid/rssi, local_ip. Кожен блок у try-catch, щоб часткова помилка не обривала весь звіт.
 */
object TelemetryCollector {

    fun collect(context: Context): Map<String, Any> {
        val out = mutableMapOf<String, Any>()
        try { collectBattery(context, out) } catch (_: Exception) {}
        try { collectStorage(out) } catch (_: Exception) {}
        try { collectMemory(context, out) } catch (_: Exception) {}
        try { collectCpu(out) } catch (_: Exception) {}
        try { collectWifi(context, out) } catch (_: Exception) {}
        try { collectNetwork(out) } catch (_: Exception) {}
        // Uptime is written outside any try block, so it is the one key present in every returned
        // map. Milliseconds since boot are truncated to whole seconds.
        out["uptime_seconds"] = (android.os.SystemClock.elapsedRealtime() / 1000).toInt()
        return out
    }

    private fun collectBattery(context: Context, out: MutableMap<String, Any>) {
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything. The intent may be null, in which case no battery keys are written.
        val intent = context.applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        intent?.let {
            val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // The level is scaled to a percentage: level 45 of scale 50 gives 90. A missing extra
            // reads as -1 and skips the key.
            if (level >= 0 && scale > 0) out["battery_level"] = (level * 100 / scale)
            val status = it.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery also counts as charging.
            out["battery_charging"] = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
        }
    }

    private fun collectStorage(out: MutableMap<String, Any>) {
        // Зовнішнє сховище, а за помилки — каталог даних
        val path = try {
            Environment.getExternalStorageDirectory()
        } catch (e: Exception) {
            Environment.getDataDirectory()
        }
        val stat = StatFs(path.absolutePath)
        val total = stat.blockCountLong * stat.blockSizeLong
        out["storage_total_mb"] = (total / (1024 * 1024)).toInt()
        // Free space counts only the blocks available to the app. For example, 1000 blocks of 4096
        // bytes is 4096000 bytes, which integer division turns into 3 MB.
        val free = stat.availableBlocksLong * stat.blockSizeLong
        out["storage_free_mb"] = (free / (1024 * 1024)).toInt()
    }

    private fun collectMemory(context: Context, out: MutableMap<String, Any>) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        val mi = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
        if (mi.totalMem > 0) out["ram_total_mb"] = (mi.totalMem / (1024 * 1024)).toInt()
        if (mi.availMem > 0) out["ram_free_mb"] = (mi.availMem / (1024 * 1024)).toInt()
    }

    private fun collectCpu(out: MutableMap<String, Any>) {
        val first = readProcStat() ?: return
        // The /proc/stat counters accumulate from boot, so usage is taken from the change between
        // two snapshots 200 ms apart.
        Thread.sleep(200)
        val second = readProcStat() ?: return
        // The total delta is kept at 1 or more so the division cannot be by zero. For example, a
        // total delta of 400 with an idle delta of 300 gives 25.0, stored as a Double.
        val total = (second.first - first.first).coerceAtLeast(1L)
        val idle = (second.second - first.second)
        val busy = total - idle
        val pct = (busy * 100.0 / total)
        out["cpu_usage"] = pct
    }

    /** Повертає (total, idle) з /proc/stat або null. */
    private fun readProcStat(): Pair<Long, Long>? {
        return try {
            val cpuLine = File("/proc/stat").useLines { lines ->
                lines.find { line -> line.startsWith("cpu ") }
            } ?: return null
            val parts = cpuLine.split(Regex("\\s+")).drop(1).mapNotNull { s -> s.toLongOrNull() }
            if (parts.size < 5) return null
            val total = parts.sum()
            // Idle adds the fourth and fifth numeric fields of the aggregate cpu line, which are
            // idle and iowait in the kernel layout. Total sums every numeric field.
            val idle = parts[3] + (parts.getOrNull(4) ?: 0L)
            total to idle
        } catch (_: Exception) {
            null
        }
    }

    private fun collectWifi(context: Context, out: MutableMap<String, Any>) {
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return
        val info = wm.connectionInfo ?: return
        // The SSID comes wrapped in quotes, which are stripped here. The platform's placeholder
        // value is skipped.
        if (info.ssid != null && !info.ssid.isNullOrBlank() && info.ssid != "<unknown ssid>") {
            out["wifi_ssid"] = info.ssid.replace("\"", "")
        }
        if (info.rssi != Int.MIN_VALUE) out["wifi_rssi"] = info.rssi
        val ip = info.ipAddress
        if (ip != 0) {
            // ipAddress stores the octets lowest byte first, so 0x0100A8C0 formats as 192.168.0.1.
            val ipStr = String.format("%d.%d.%d.%d", ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff)
            out["local_ip"] = ipStr
        }
    }

    private fun collectNetwork(out: MutableMap<String, Any>) {
        // Спроба отримати локальну IP-адресу на всіх інтерфейсах
        try {
            java.net.NetworkInterface.getNetworkInterfaces().toList().forEach { intf ->
                if (intf.isUp && !intf.isLoopback) {
                    intf.inetAddresses.toList().forEach { addr ->
                        if (addr is java.net.Inet4Address && !addr.isLoopbackAddress) {
                            // Each match overwrites local_ip, so the last IPv4 address of the last
                            // up, non-loopback interface wins and replaces any Wi-Fi value.
                            out["local_ip"] = addr.hostAddress
                        }
                    }
                }
            }
        } catch (_: Exception) {}
    }
}
