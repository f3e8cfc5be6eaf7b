package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class FrescoConfig {
    private static final ImageRequestConfig DEFAULT_REQUEST_CONFIG = new ImageRequestConfig();

    public static ImageConfig.Builder newBuilder(android.content.Context context) {
        return new ImageConfig.Builder();
    }

    public static ImageRequestConfig getDefaultImageRequestConfig() {
        return DEFAULT_REQUEST_CONFIG;
    }
}
