package com.bytedance.applog;

/* Stand-in for the vendor event-log SDK (not served): ids, common params and an event queue that flush() posts to the configured send URI. */
public class AppLogInitConfig {
    final String aid;
    final String channel;
    UriConfig uriConfig;
    ConfigListener configListener;

    public AppLogInitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    public UriConfig getUriConfig() {
        return uriConfig;
    }

    public void setConfigListener(ConfigListener configListener) {
        this.configListener = configListener;
    }
}
