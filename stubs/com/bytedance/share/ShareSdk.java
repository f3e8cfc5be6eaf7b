package com.bytedance.share;

import android.content.Context;

/** Stand-in for the share SDK's entry (not served): init keeps the config, start needs init first. */
public final class ShareSdk {
    private static volatile ShareConfig config;
    private static volatile boolean started;

    private ShareSdk() {
    }

    public static void init(Context context, ShareConfig shareConfig) {
        config = shareConfig;
        started = false;
    }

    public static void start(Context context) {
        if (config == null) {
            throw new IllegalStateException("ShareSdk.init must come first");
        }
        started = true;
    }

    public static ShareConfig getConfig() {
        return config;
    }

    public static boolean isStarted() {
        return started;
    }
}
