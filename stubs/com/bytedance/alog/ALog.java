package com.bytedance.alog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the vendor log SDK (ALog, not served): each line goes to android.util.Log and to a
 * memory buffer that flush() appends to the hour's file under the log directory.
 */
public final class ALog {
    private static final List<String> buffer = new ArrayList<>();
    private static volatile File dir = new File(System.getProperty("java.io.tmpdir"), "alog");

    private ALog() {
    }

    public static void init(Context context) {
        dir = new File(context.getFilesDir(), "alog");
    }

    public static String getLogDir() {
        return dir.getAbsolutePath();
    }

    private static void add(int priority, String level, String tag, String msg, Throwable t) {
        String line = msg + (t == null ? "" : "\n" + Log.getStackTraceString(t));
        Log.println(priority, tag, line);
        synchronized (buffer) {
            buffer.add(System.currentTimeMillis() + " " + level + "/" + tag + ": " + line);
        }
    }

    public static void d(String tag, String msg) { add(Log.DEBUG, "D", tag, msg, null); }
    public static void i(String tag, String msg) { add(Log.INFO, "I", tag, msg, null); }
    public static void v(String tag, String msg) { add(Log.VERBOSE, "V", tag, msg, null); }
    public static void w(String tag, String msg) { add(Log.WARN, "W", tag, msg, null); }
    public static void e(String tag, String msg) { add(Log.ERROR, "E", tag, msg, null); }
    public static void w(String tag, String msg, Throwable t) { add(Log.WARN, "W", tag, msg, t); }
    public static void e(String tag, String msg, Throwable t) { add(Log.ERROR, "E", tag, msg, t); }

    /** Appends the buffered lines to this hour's file. */
    public static void flush() {
        List<String> lines;
        synchronized (buffer) {
            lines = new ArrayList<>(buffer);
            buffer.clear();
        }
        if (lines.isEmpty()) {
            return;
        }
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HH", Locale.US).format(new Date()) + ".alog";
        try (FileWriter out = new FileWriter(new File(dir, name), true)) {
            for (String line : lines) {
                out.write(line);
                out.write('\n');
            }
        } catch (IOException e) {
            Log.e("ALog", "flush failed", e);
        }
    }

    /** The log files last written within [startTime, endTime] (ms). */
    public static List<String> getALogFiles(long startTime, long endTime) {
        List<String> found = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.lastModified() >= startTime && f.lastModified() <= endTime) {
                    found.add(f.getAbsolutePath());
                }
            }
        }
        return found;
    }
}
