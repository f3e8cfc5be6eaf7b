package com.bytedance.applog;

/* Stand-in for the vendor event-log SDK (not served): ids, common params and an event queue that flush() posts to the configured send URI. */
public interface ConfigListener {
    void onConfigure(ClientConfig config);

    void onInit();
}
