package com.umeng.mc.p;

import android.util.Log;

/** Stand-in for the vendor SDK's logger (mangled name kept). */
public final class d {
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) sb.append(part);
        return sb.toString();
    }

    public static void b(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void a(Object... parts) {
        Log.d("Umeng", join(parts));
    }
}
