package com.bytedance.flutter.vessel.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package and file helpers.
 */
public final class Utils {
    private Utils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Maps each file under the given directories (separated by ',' or ';') from its path relative
     * to its directory to its absolute path.
     */
    public static JSONObject getFilesMap(String dirs) {
        JSONObject map = new JSONObject();
        for (String dir : dirs.split("[,;]")) {
            File root = new File(dir.trim());
            try {
                addFiles(map, root, root);
            } catch (JSONException ignored) {
            }
        }
        return map;
    }

    private static void addFiles(JSONObject map, File root, File file) throws JSONException {
        File[] children = file.listFiles();
        if (children == null) {
            if (file.isFile()) {
                map.put(root.toURI().relativize(file.toURI()).getPath(), file.getAbsolutePath());
            }
            return;
        }
        for (File child : children) {
            addFiles(map, root, child);
        }
    }

    /** Deletes a file or a directory with all it holds. */
    public static boolean deletePath(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
