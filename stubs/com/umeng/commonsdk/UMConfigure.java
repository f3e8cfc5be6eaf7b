package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for the vendor SDK's configuration: it keeps what it is given. */
public class UMConfigure {
    public static String oaid;
    public static String androidId;
    public static boolean logEnabled;
    public static String appKey;
    public static String channel;
    public static String secret;
    public static int deviceType;

    public static void setOaid(String value) {
        oaid = value;
    }

    public static void setAndroidId(String value) {
        androidId = value;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
        secret = pushSecret;
    }
}
