package turing;

import android.util.Log;

/**
 * Plain stand-in for the verification SDK's logger (outside SDK). Debug mode is the platform's
 * log level for the tag "Turing" (e.g. "setprop log.tag.Turing DEBUG").
 */
public final class TuringLogger {
    private static final String TAG = "Turing";

    private TuringLogger() {
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
