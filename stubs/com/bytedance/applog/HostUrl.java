package com.bytedance.applog;

/* Stand-in for the vendor event-log SDK (not served): ids, common params and an event queue that flush() posts to the configured send URI. */
public final class HostUrl {
    public final String url;

    private HostUrl(String url) {
        this.url = url;
    }

    public static HostUrl parse(String url) {
        return new HostUrl(url);
    }
}
