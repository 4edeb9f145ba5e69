package com.valvitec.tv

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppLogger(private val logDir: File) {
    private val logFile = File(logDir, "monolit.log")
    /**
     * 512 * 1024 = 524288 bytes. The size is checked before each append, so the file can exceed it
     * by one line.
     */
    private val maxSize = 512 * 1024L
    private val dateFormat = SimpleDateFormat("dd.MM HH:mm:ss.SSS", Locale.getDefault())
    private val lock = java.util.concurrent.locks.ReentrantLock()

    enum class Level { D, I, W, E }

    fun log(tag: String, msg: String, level: Level = Level.I) {
        lock.lock()
        try {
            // The shared date format is used under the lock only.
            val line = "${dateFormat.format(Date())} [${level.name}] $tag: $msg"
            // Logcat gets the line before the file is written, so it still appears when the write
            // fails.
            android.util.Log.d("Monolit", line)
            // Once the file grows past maxSize, cut it down to half of its lines
            if (logFile.exists() && logFile.length() > maxSize) {
                val lines = logFile.readLines()
                // The newer half of the lines survives and the oldest lines are dropped.
                logFile.writeText(lines.drop(lines.size / 2).joinToString("\n") + "\n")
            }
            logFile.appendText(line + "\n")
        } catch (e: Exception) {} finally {
            lock.unlock()
        }
    }

    fun d(tag: String, msg: String) = log(tag, msg, Level.D)
    fun i(tag: String, msg: String) = log(tag, msg, Level.I)
    fun w(tag: String, msg: String) = log(tag, msg, Level.W)
    fun e(tag: String, msg: String) = log(tag, msg, Level.E)

    fun getLog(): String {
        return lock.withLock {
            try {
                if (logFile.exists()) logFile.readText()
                else "(пусто)"
            } catch (e: Exception) {
                "(ошибка чтения)"
            }
        }
    }

    fun clear() {
        // The next log call recreates the file through appendText.
        lock.withLock { logFile.delete() }
    }

    private inline fun <T> java.util.concurrent.locks.Lock.withLock(block: () -> T): T {
        lock()
        return try { block() } finally { unlock() }
    }
}
