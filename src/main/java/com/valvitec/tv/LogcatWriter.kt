/*
 * Runs the device's logcat in a background daemon thread, appends each output line to
 * app_logcat.log in the given directory, trims the file when it grows large, and returns the
 * stored log with a header. start launches the writer, stop interrupts it and destroys the
 * process, and getLog reads the file. One shared lock stops the trim-and-append step and the read
 * from overlapping.
 */
package com.valvitec.tv

import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object LogcatWriter {
    private const val TAG = "LogcatWriter"
    private const val MAX_SIZE = 4 * 1024 * 1024L

    private var process: Process? = null
    private var thread: Thread? = null
    private var startTime: Long = 0
    private val lock = ReentrantLock()

    fun start(logDir: File) {
        // While a writer thread exists, a second start does nothing; stop clears the thread so
        // start can run again.
        if (thread != null) return
        startTime = System.currentTimeMillis()
        val outFile = File(logDir, "app_logcat.log")
        // Each start begins with an empty file.
        if (outFile.exists()) outFile.delete()

        thread = Thread({
            try {
                process = ProcessBuilder("logcat", "-v", "threadtime")
                    .redirectErrorStream(true)
                    .start()
                // A stop that came before the process was stored could not destroy it.
                if (Thread.currentThread().isInterrupted) process?.destroy()

                val reader = BufferedReader(
                    InputStreamReader(process!!.inputStream), 16384
                )

                // A blocked readLine is not woken by the interrupt check, so the loop mostly ends
                // when the stream closes.
                while (!Thread.currentThread().isInterrupted) {
                    val line = reader.readLine() ?: break
                    lock.withLock {
                        // When the file grows past the limit, keep only its newer half
                        if (outFile.length() > MAX_SIZE) {
                            val lines = outFile.readLines()
                            // For 9,999 lines this drops 4,999 and keeps the newest 5,000.
                            outFile.writeText(lines.drop(lines.size / 2).joinToString("\n") + "\n")
                        }
                        outFile.appendText(line + "\n")
                    }
                }
            } catch (e: Exception) {
                // Any failure ends the thread with only this log entry.
                Log.e(TAG, "Error: ${e.message}")
            }
        }, "logcat-writer").apply { isDaemon = true }

        thread?.start()
    }

    fun stop() {
        // The interrupt comes first so that a thread which has not stored its process yet destroys
        // it itself.
        thread?.interrupt()
        thread = null
        try { process?.destroy() } catch (_: Exception) {}
        process = null
    }

    fun getLog(logDir: File): String {
        val logFile = File(logDir, "app_logcat.log")
        val sb = StringBuilder()
        val fmt = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        sb.appendLine("=== Монолит ТВ — Лог приложения ===")
        sb.appendLine("Запуск: ${fmt.format(Date(startTime))}")
        sb.appendLine("Сейчас: ${fmt.format(Date())}")
        sb.appendLine("=".repeat(60))
        lock.withLock {
            if (logFile.exists()) {
                // Caps the result at 500,000 characters: the header stays and the file's newest
                // part fills the rest.
                sb.append(logFile.readText().takeLast(500_000 - sb.length))
            } else {
                sb.appendLine("(лог пуст)")
            }
        }
        return sb.toString()
    }
}
