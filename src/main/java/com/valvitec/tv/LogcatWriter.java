package com.valvitec.tv;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Copies the device's logcat output into app_logcat.log on a daemon thread, and getLog returns
 * that file as a string behind a header. start deletes any old file and runs a DispatchTask of
 * kind 0 on the thread, which reaches runLogcat. stop interrupts the thread and destroys the
 * logcat process. The static lock makes runLogcat's trim-and-append and getLog's read take turns,
 * so a read never overlaps a rewrite. thread, process and startTime are static state shared by
 * every call made through INSTANCE.
 */
public final class LogcatWriter {

    public static final LogcatWriter INSTANCE = new LogcatWriter();
    private static final String TAG = "LogcatWriter";
    private static Process process;
    private static Thread thread;
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * 4 MiB is 4,194,304 bytes, and logFile.length() is measured against it.
     */
    private static final long MAX_SIZE = 4 * 1024 * 1024L;
    /**
     * This stays 0 until start runs, so a getLog call made earlier prints the epoch as the start
     * time.
     */
    private static long startTime = 0;

    public static void startLogcat(File logFile) {
        runLogcat(logFile);
    }

    private LogcatWriter() {
    }

    public final void start(File logDir) {
        Intrinsics.checkNotNullParameter(logDir, "logDir");
        // start does nothing while a thread reference is held. stop clears the reference, so
        // capture can be started again after it.
        if (thread != null) {
            return;
        }
        startTime = System.currentTimeMillis();
        final File logFile = new File(logDir, "app_logcat.log");
        if (logFile.exists()) {
            logFile.delete();
        }
        thread = new Thread(new DispatchTask(0, logFile), "logcat-writer");
        // As a daemon, this thread does not keep the JVM alive on its own.
        thread.setDaemon(true);
        Thread t = thread;
        if (t != null) {
            t.start();
        }
    }

    public final void stop() {
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
        // The interrupt alone does not unblock readLine. Destroying the process ends its output,
        // so readLine returns null or throws, and the loop exits.
        thread = null;
        try {
            Process p = process;
            if (p != null) {
                p.destroy();
            }
        } catch (Exception ignored) {
        }
        process = null;
    }

    public final String getLog(File logDir) {
        Intrinsics.checkNotNullParameter(logDir, "logDir");
        final File logFile = new File(logDir, "app_logcat.log");
        final StringBuilder builder = new StringBuilder();
        builder.append("=== Монолит ТВ — Лог приложения ===\n");
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        builder.append("Запуск: " + sdf.format(new Date(startTime))).append('\n');
        builder.append("Сейчас: " + sdf.format(new Date())).append('\n');
        builder.append(StringsKt.repeat("=", 60)).append('\n');
        lock.lock();
        try {
            if (logFile.exists()) {
                String text = FilesKt.readText(logFile, Charsets.UTF_8);
                builder.append(text);
            } else {
                builder.append("(лог пуст)\n");
            }
        } finally {
            lock.unlock();
        }
        // When the header plus the log exceed 500,000 characters, the tail cut below drops the
        // header first.
        String string = builder.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        // The result is capped with takeLast(string, 500000).
        return StringsKt.takeLast(string, 500000);
    }

    private static void runLogcat(File logFile) {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("logcat", "-v", "threadtime");
            // Merging stderr into stdout lets one reader drain both streams.
            processBuilder.redirectErrorStream(true);
            process = processBuilder.start();
            Process process2 = process;
            Intrinsics.checkNotNull(process2);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process2.getInputStream()), 16384);
            while (!Thread.currentThread().isInterrupted()) {
                String line = reader.readLine();
                // A null line means logcat's output has ended.
                if (line == null) break;
                lock.lock();
                try {
                    // Once the file grows past MAX_SIZE, keep only its newer half
                    if (logFile.length() > MAX_SIZE) {
                        // For example, with 10,001 lines, size / 2 is 5,000, so the last 5,000
                        // lines are kept. The check runs before each append, so the file can
                        // exceed MAX_SIZE by at most about one line.
                        List<String> lines = FilesKt.readLines(logFile, Charsets.UTF_8);
                        // A limit of -1 means no truncation, so the "..." marker is never written.
                        String joinToString = CollectionsKt.joinToString(CollectionsKt.takeLast(lines, lines.size() / 2), "\n", "", "", -1, "...", null);
                        FilesKt.writeText(logFile, joinToString + "\n", Charsets.UTF_8);
                    }
                    FilesKt.appendText(logFile, line + "\n", Charsets.UTF_8);
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception e) {
            // After any failure the thread ends but the thread field stays set, so start does
            // nothing until stop is called.
            Log.e(TAG, "Error: " + e.getMessage());
        }
    }
}
