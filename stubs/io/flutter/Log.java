package io.flutter;

/**
 * Stand-in for the Flutter embedding's Log (the engine is not rebuilt): hands on to android.util.Log.
 */
public final class Log {
    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
