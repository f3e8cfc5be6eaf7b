package com.umeng.mc;

import com.umeng.commonsdk.UMConfigure;

/** Stand-in for the vendor SDK's debug flag (mangled name kept): on when logging is enabled. */
public final class g_2 {
    public static boolean a() {
        return UMConfigure.logEnabled;
    }
}
