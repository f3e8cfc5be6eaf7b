/*
 * Deletes single files or whole directory trees and reads a file fully into memory; deleteFile
 * hands directories to removeDir, which recurses depth-first through subfolders.
 */
package com.bytedance.flutter.vessel.dynamic.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Returns true when there is nothing to delete (null or missing), so callers can treat that
     * case as success.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                FileUtils.removeDir(file.getAbsolutePath());
                // removeDir reports nothing, so success is judged by whether the directory is gone
                // afterwards.
                return !file.exists();
            } else {
                return file.delete();
            }
        }
        return true;
    }

    public static void removeDir(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {//判断是否存在，不存在就不用删了
            File[] files = dir.listFiles();
            // Children go first because File.delete refuses a non-empty directory; a failure on
            // one entry is ignored and shows up only as the directory surviving.
            for (File file : files) {
                if (file.isDirectory()) {
                    removeDir(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * get byte array from file
     */
    public static byte[] getByteArray(String path) {
        File file = new File(path);
        if(!file.exists()) {
            // A missing file gives null before any stream is opened.
            return null;
        }
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            // Reached only once the whole file has been copied in 1024-byte chunks; a read error
            // leaves buffer null, so callers get null for both a missing and an unreadable file.
            buffer = bos.toByteArray();
            fis.close();
            bos.close();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return buffer;
    }
}
