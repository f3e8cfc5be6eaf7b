package libloader;

import android.util.Log;

/**
 * Stand-in for the vendor native-library loader: System.loadLibrary, where a missing library is
 * logged instead of thrown (this build ships no native code).
 */
public class LibraryLoader {
    public static boolean loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.w("LibraryLoader", "native library " + libName + " not loaded: " + e.getMessage());
            return false;
        }
    }
}
