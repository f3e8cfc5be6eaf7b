package com.bytedance.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import J9.b_2;
import pushcore.PushDependencies;
import si.a_2;

/**
 * Stand-in for the push framework's entry: start() keeps the device ids and registers every
 * channel adapter that the dependency adapter loads and that says it is available.
 */
public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String deviceId;
    private String installId;
    private String clientUdid;
    private final List<b_2> started = new ArrayList<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(String deviceId, String installId, String clientUdid) {
        this.deviceId = deviceId;
        this.installId = installId;
        this.clientUdid = clientUdid;
        Context context = a_2.a();
        PushDependencies.Adapter adapter = PushDependencies.getAdapter();
        if (context == null || adapter == null) {
            return;
        }
        for (PushDependencies.Channel channel : adapter.loadChannels(context)) {
            if (channel.adapter.isPushAvailable(context, channel.id)) {
                channel.adapter.registerPush(context, channel.id);
                started.add(channel.adapter);
            }
        }
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized String getInstallId() {
        return installId;
    }

    public synchronized String getClientUdid() {
        return clientUdid;
    }

    public synchronized List<b_2> getStartedAdapters() {
        return new ArrayList<>(started);
    }

    private org.json.JSONObject settings;

    /** Keeps the push part of the app settings (added for the start-up's IPushService). */
    public synchronized void updateSettings(Context context, org.json.JSONObject customData) {
        settings = customData;
    }

    public synchronized org.json.JSONObject getSettings() {
        return settings;
    }
}
