package io.flutter.util;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Flutter embedding's PathUtils: the app's "flutter" data directory.
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static String getDataDirectory(Context context) {
        File dir = context.getDir("flutter", Context.MODE_PRIVATE);
        return dir.getPath();
    }
}
