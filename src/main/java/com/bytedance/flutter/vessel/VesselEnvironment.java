package com.bytedance.flutter.vessel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * What the container knows about the host app: the common app info handed to Dart (appId,
 * channel, deviceId, ...) and the container switches.
 */
public final class VesselEnvironment {
    /** The channel name of test builds. */
    private static final String TEST_CHANNEL = "local_test";

    public static boolean enableDelayPreCreateEngine;
    public static boolean enableMockTest;
    public static boolean isOneOneTwoVersion;
    public static boolean preTransViewSizeOnActivity;

    private static final Map<String, String> sCommonAppInfo = new HashMap<>();

    private VesselEnvironment() {
    }

    public static Map<String, String> getCommonAppInfo() {
        synchronized (sCommonAppInfo) {
            return new HashMap<>(sCommonAppInfo);
        }
    }

    public static void addCommonAppInfo(Map<String, String> info) {
        if (info == null) {
            return;
        }
        synchronized (sCommonAppInfo) {
            sCommonAppInfo.putAll(info);
        }
    }

    private static Context context() {
        return VesselManager.getInstance().getContext();
    }

    public static boolean isApkDebuggable() {
        Context context = context();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTestChannel() {
        return TEST_CHANNEL.equals(getCommonAppInfo().get("channel"));
    }

    /** The host's update version code, else its version code. */
    public static long getPluginVersionCode() {
        String code = getCommonAppInfo().get("updateVersionCode");
        try {
            return Long.parseLong(code);
        } catch (RuntimeException e) {
            Context context = context();
            if (context == null) {
                return 0;
            }
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return info.getLongVersionCode();
            } catch (Exception ignored) {
                return 0;
            }
        }
    }

    /** Adds the device fields (os, model, brand) to the common app info once. */
    public static void ensureDeviceInfo(Context context) {
        Map<String, String> device = new HashMap<>();
        device.put("os", "Android");
        device.put("osVersion", Build.VERSION.RELEASE);
        device.put("model", Build.MODEL);
        device.put("brand", Build.BRAND);
        device.put("packageName", context.getPackageName());
        addCommonAppInfo(device);
    }
}
