package com.bytedance.mpaas.app;

/** Build flags, filled by the Application from the package's debuggable flag. */
public final class AppFlags {
    public static boolean debug;
    public static boolean debuggable;

    private AppFlags() {
    }
}
