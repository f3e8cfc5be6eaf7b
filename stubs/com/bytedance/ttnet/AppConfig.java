package com.bytedance.ttnet;

import android.content.Context;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    /** Cronet is never used: requests go through okhttp3. */
    public final boolean isCronetOpen = false;

    public static AppConfig getInstance(Context context) {
        return INSTANCE;
    }
}
