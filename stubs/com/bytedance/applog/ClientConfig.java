package com.bytedance.applog;

/* Stand-in for the vendor event-log SDK (not served): ids, common params and an event queue that flush() posts to the configured send URI. */
public class ClientConfig {
    String envTag;
    boolean enabled = true;
    boolean debugMode;

    public ClientConfig setEnvTag(String envTag) {
        this.envTag = envTag;
        return this;
    }

    public ClientConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClientConfig setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }
}
