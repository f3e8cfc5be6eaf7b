package a;

import android.util.Log;

/**
 * Stand-in for the vendor "ensure" reporter (mangled name kept): a caught exception is reported
 * with a message and the caller continues. The exception monitor is not rebuilt: it is logged.
 */
public final class c_2 {
    private c_2() {
    }

    public static void a(Throwable throwable, String message) {
        Log.w("Ensure", message, throwable);
    }
}
