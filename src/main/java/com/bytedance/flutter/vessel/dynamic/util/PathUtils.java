/*
 * Builds the on-disk locations used for Flutter package files. Each getter resolves a named folder
 * under the app's internal files directory (the debug folder under its external files directory),
 * reading the context from VesselDynamic.getContext() at call time and creating the folder if
 * absent. Two helpers format package file names from a name and a version.
 */
package com.bytedance.flutter.vessel.dynamic.util;

import com.bytedance.flutter.vessel.dynamic.VesselDynamic;

import java.io.File;

public class PathUtils {
    public static final String FLUTTER_ASSETS_DIR_NAME = "flutter_assets";
    public static final String FLUTTER_INSTALL_DIR_NAME = ".flutter_installed";
    public static final String FLUTTER_COPIED_DIR_NAME = ".flutter_copied";
    public static final String FLUTTER_DOWNLOAD_DIR_NAME = ".flutter_downloaded";
    public static final String FLUTTER_PENDING_INSTALL_DIR_NAME = ".flutter_pending_install";
    public static final String FLUTTER_DEBUG_PACKAGE_DIR_NAME = "flutter_dynamic";

    /**
     * Creates the folder and any missing parents, then returns its path whether or not creation
     * succeeded; a null dir gives null.
     */
    private static String ensureDirExists(File dir) {
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getPath();
        }
        return null;
    }

    /**
     * Returns the File for a folder named download, which is separate from the .flutter_downloaded
     * folder that getDownloadDirPath returns.
     */
    public static File getDownloadDir() {
        File dir = new File(VesselDynamic.getContext().getFilesDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static String getInstallDirPath() {
        return ensureDirExists(new File(VesselDynamic.getContext().getFilesDir(), FLUTTER_INSTALL_DIR_NAME));
    }

    public static String getPendingInstallDirPath() {
        return ensureDirExists(new File(VesselDynamic.getContext().getFilesDir(), FLUTTER_PENDING_INSTALL_DIR_NAME));
    }

    public static String getZipCopiedDirPath() {
        return ensureDirExists(new File(VesselDynamic.getContext().getFilesDir(), FLUTTER_COPIED_DIR_NAME));
    }

    public static String getDebugPackageDirPath() {
        return ensureDirExists(new File(VesselDynamic.getContext().getExternalFilesDir(null), FLUTTER_DEBUG_PACKAGE_DIR_NAME));
    }

    public static String getDownloadDirPath() {
        return ensureDirExists(new File(VesselDynamic.getContext().getFilesDir(), FLUTTER_DOWNLOAD_DIR_NAME));
    }

    public static String getPackageFileName(String packageName, int version) {
        // Example: package home with version 3 gives home_3.zip, and
        // getDecompressedPackageFileName gives home_3 for the same inputs.
        return String.format("%s_%s.zip", packageName, version);
    }

    public static String getDecompressedPackageFileName(String packageName, int version) {
        return String.format("%s_%s", packageName, version);
    }

}
