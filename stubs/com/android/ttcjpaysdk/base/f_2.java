package com.android.ttcjpaysdk.base;

import java.io.File;

/**
 * Stand-in for a vendor file helper (mangled name kept), by path: h exists, i makes the
 * directories (true when they exist afterwards), g and j delete a file or a whole directory, k
 * empties a directory, b moves a file.
 */
public final class f_2 {
    private f_2() {
    }

    public static boolean h(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean i(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean g(String path) {
        return delete(new File(path));
    }

    public static boolean j(String path) {
        return delete(new File(path));
    }

    public static void k(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    public static boolean b(String from, String to) {
        File dest = new File(to);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        delete(dest);
        return new File(from).renameTo(dest);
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
