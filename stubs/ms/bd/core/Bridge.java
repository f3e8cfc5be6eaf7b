package ms.bd.core;

/**
 * Stand-in for the native security core's bridge. The core (its string table and reporting)
 * is native code that this build does not ship: every call answers an empty string.
 */
public class Bridge {
    public static Object call(int what, int arg, long extra, String text, byte[] data) {
        return "";
    }
}
