package com.bytedance.flutter.vessel.dynamic.util;

import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    final static private String TAG = "ZipUtils";
    /**
     * Returns true only if the whole archive was walked. After a failure, files already written
     * stay in outputDir.
     */
    public static boolean decompressZipFile(File zipFile, File outputDir){
        try {
            if(!outputDir.exists()){
                outputDir.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            while((ze = zin.getNextEntry()) != null){
                String name = ze.getName();
                // Any entry name containing ".." is skipped outright, before its path is resolved.
                if(name.contains("../") || name.contains("..")) {
                    DynamicLogger.d(TAG, "Skip illegal file:" + zipFile.getName());
                    continue;
                }
                File newFile = newFile(outputDir, ze);
                // A null result means the entry was a directory or resolved outside outputDir.
                // Directories are still created as parents of the files in them.
                if (newFile != null && !newFile.isDirectory()) {
                    FileOutputStream fout = new FileOutputStream(newFile);
                    int count;
                    while((count = zin.read(buffer)) > 0) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                }
            }
            zin.closeEntry();
            zin.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DynamicLogger.e(TAG, "decompressZipFile error, file:" + zipFile.getAbsolutePath() + ", error:", e);
        }
        return false;
    }

    private static File newFile(File destinationDir, ZipEntry zipEntry) throws IOException{
        if(zipEntry.isDirectory()) return null;
        File destFile = new File(destinationDir, zipEntry.getName());
        // Parent directories are created before the canonical check, so they can exist even for an
        // entry that is then skipped.
        if(!destFile.getParentFile().exists()){
            destFile.getParentFile().mkdirs();
        }
        String destDirPath = destinationDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();
        // The separator is appended so a sibling such as "out2" is not accepted as being inside
        // "out".
        if(!destFilePath.startsWith(destDirPath + File.separator)){
            // entry resolves outside the output directory, skip it
            return null;
        }
        return destFile;
    }
}
