package com.bytedance.mpaas.applog;

/**
 * Receives the device id and install id once the event-log SDK reports them; registered through
 * IBdtrackerService.registerDataListener.
 */
public interface DataListener {
    void onReceive(String deviceId, String installId);
}
