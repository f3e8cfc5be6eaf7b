package com.bytedance.geckox.utils;

import nativelib.NativeLibLoader;

public class BsPatch {

    static {
        // Runs once, when the class is initialized, so the native library is loaded before any
        // patch call.
        NativeLibLoader.loadLibrary("geckox_bspatch");
    }

    private native static int patch(String srcPath, String patchPath, String destPath)
            throws Exception;

}
