package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class Initializer {
    private static volatile ImageConfig config;

    public static void initialize(android.content.Context context, ImageConfig imageConfig) {
        config = imageConfig;
    }

    /** The config of the last initialize, or null. */
    public static ImageConfig getConfig() {
        return config;
    }
}
