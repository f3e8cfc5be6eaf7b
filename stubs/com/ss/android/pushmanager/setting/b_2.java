package com.ss.android.pushmanager.setting;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Map;

import si.a_2;

/** Stand-in for the push manager's device settings (mangled name kept): fills the device ids it has. */
public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 e() {
        return INSTANCE;
    }

    /** Adds "android_id" when the device has one; this build has no OAID provider. */
    public void k(Map<String, String> params) {
        Context context = a_2.a();
        if (context == null) {
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            params.put("android_id", androidId);
        }
    }
}
