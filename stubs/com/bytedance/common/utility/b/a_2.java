package com.bytedance.common.utility.b;

import java.io.File;

/**
 * Stand-in for the vendor utility library's file helper (mangled name kept): a(path) empties a
 * directory, keeping the directory itself.
 */
public final class a_2 {
    private a_2() {
    }

    public static void a(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
