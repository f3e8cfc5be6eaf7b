package com.bytedance.common.utility;

import android.util.Log;

/**
 * Stand-in for the vendor log utility (imported under several short names): every call goes to
 * android.util.Log. Parts are joined with a space; a trailing Throwable is logged with its stack.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Logger";

    private Logger() {
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part instanceof Throwable) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private static Throwable throwable(Object[] parts) {
        if (parts != null && parts.length > 0 && parts[parts.length - 1] instanceof Throwable) {
            return (Throwable) parts[parts.length - 1];
        }
        return null;
    }

    private static void log(int priority, String tag, Object[] parts) {
        Throwable t = throwable(parts);
        String msg = join(parts);
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, new Object[]{msg});
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, new Object[]{msg});
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, new Object[]{msg});
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, new Object[]{msg});
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, new Object[]{msg});
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, new Object[]{msg});
    }

    public static void log(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void verbose(String tag, Object... parts) {
        log(Log.VERBOSE, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        log(Log.INFO, tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        log(Log.WARN, tag, parts);
    }

    public static void error(String tag, Throwable t) {
        log(Log.ERROR, tag, new Object[]{t});
    }

    public static void error(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }
}
