package com.bytedance.flutter.vessel.route;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file cache under the app's cache dir: one file per key in a named directory; the least
 * recently written files go once a directory holds more than MAX_FILES.
 */
public final class LruHelper {
    private static final int MAX_FILES = 20;
    private static LruHelper sInstance;

    private final File mRoot;

    private LruHelper(Context context) {
        mRoot = context.getCacheDir();
    }

    public static synchronized LruHelper getIns(Context context) {
        if (sInstance == null) {
            sInstance = new LruHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public synchronized void writeToCache(String dir, String key, byte[] data) throws IOException {
        File folder = new File(mRoot, dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, key))) {
            out.write(data);
        }
        File[] files = folder.listFiles();
        if (files != null && files.length > MAX_FILES) {
            File oldest = files[0];
            for (File f : files) {
                if (f.lastModified() < oldest.lastModified()) {
                    oldest = f;
                }
            }
            oldest.delete();
        }
    }

    /** The cached bytes, or null when the key is not cached. */
    public synchronized InputStream readCache(String dir, String key) throws IOException {
        File file = new File(new File(mRoot, dir), key);
        return file.isFile() ? new FileInputStream(file) : null;
    }
}
