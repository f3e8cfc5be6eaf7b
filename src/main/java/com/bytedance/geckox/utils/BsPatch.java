/*
 * Loads the native geckox_bspatch library when the class initializes and declares a private native
 * patch taking source, patch and destination paths.
 */
package com.bytedance.geckox.utils;

import libloader.LibraryLoader;

public class BsPatch {

    static {
        LibraryLoader.loadLibrary("geckox_bspatch");
    }

    private native static int patch(String srcPath, String patchPath, String destPath)
            throws Exception;

}
