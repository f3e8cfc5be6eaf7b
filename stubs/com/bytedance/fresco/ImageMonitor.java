package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class ImageMonitor {
    private static volatile ImageMonitorListener listener;

    public static void setMonitorListener(ImageMonitorListener monitorListener) {
        listener = monitorListener;
    }

    public static ImageMonitorListener getMonitorListener() {
        return listener;
    }
}
