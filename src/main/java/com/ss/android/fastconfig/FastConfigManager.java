package com.ss.android.fastconfig;

/**
 * Holds the lab configuration that the lab host chose, and where recorded videos are uploaded.
 */
public final class FastConfigManager {
    private static final FastConfigManager INSTANCE = new FastConfigManager();

    private volatile Config config;
    private volatile String uploadUrl = "https://api.service.example/gf/demand_experience/upload";

    public static FastConfigManager getInstance() {
        return INSTANCE;
    }

    /** The current lab configuration, or null before the lab host set one. */
    public Config config() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /** A lab configuration; b() is its id (13 puts the lab's top bar below the status bar). */
    public static final class Config {
        private final int id;

        public Config(int id) {
            this.id = id;
        }

        public int b() {
            return id;
        }
    }
}
