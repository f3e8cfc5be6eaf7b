package com.bytedance.flutter.vessel.dynamic.util;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Device and error helpers of the dynamic pipeline.
 */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    /** The ABIs this device runs, preferred first. */
    public static String[] getABIs() {
        return Build.SUPPORTED_ABIS;
    }

    public static String getThrowableStack(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
