package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.mc.p.h_2;

/** Stand-in for the vendor push SDK's token store (mangled name kept). */
public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return h_2.a().getSharedPreferences("umeng_message_store", Context.MODE_PRIVATE);
    }

    /** The stored device token. */
    public String f() {
        return prefs().getString("device_token", null);
    }

    /** Whether the stored token has been reported. */
    public void a(boolean reported) {
        prefs().edit().putBoolean("token_reported", reported).apply();
    }

    public void c(String token) {
        prefs().edit().putString("device_token", token).apply();
    }
}
