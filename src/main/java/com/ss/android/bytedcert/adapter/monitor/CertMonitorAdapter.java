/*
 * Bridges the monitor interface to the host app: the app id comes from SdkSettings, and each event
 * is passed unchanged to EventLogger.
 */
package com.ss.android.bytedcert.adapter.monitor;

import certapi.IMonitorAdapter;

import settings.SdkSettings;

import event.EventLogger;

import org.json.JSONObject;

public class CertMonitorAdapter implements IMonitorAdapter {

    @Override
    public int getAppId() {
        return SdkSettings.getAppId();
    }

    @Override
    public void onEvent(String eventName, JSONObject params) {
        EventLogger.onEvent(eventName, params);
    }
}
