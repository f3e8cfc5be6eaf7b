package com.umeng.mc.p;

import android.content.Context;

import com.bytedance.mpaas.app.AppContextHolder;

/** Stand-in for the vendor SDK's context holder (mangled name kept). */
public final class h_2 {
    public static Context a() {
        return AppContextHolder.getContext();
    }
}
