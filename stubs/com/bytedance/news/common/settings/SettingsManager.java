package com.bytedance.news.common.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.news.common.service.manager.ServiceManager;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the vendor settings SDK: fetches the app settings from the configured URL, keeps them and tells the listeners. */
public final class SettingsManager {
    private static final CopyOnWriteArrayList<Entry> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean privacyAgreed;
    private static final Object AGREEMENT = new Object();

    private SettingsManager() {
    }

    private static final class Entry {
        final SettingsListener listener;
        final boolean mainThread;

        Entry(SettingsListener listener, boolean mainThread) {
            this.listener = listener;
            this.mainThread = mainThread;
        }
    }

    /** mainThread: the listener is called on the main thread, else on the updating thread. */
    public static void registerListener(SettingsListener listener, boolean mainThread) {
        for (Entry e : listeners) {
            if (e.listener == listener) {
                return;
            }
        }
        listeners.add(new Entry(listener, mainThread));
    }

    public static void unregisterListener(SettingsListener listener) {
        for (Entry e : listeners) {
            if (e.listener == listener) {
                listeners.remove(e);
            }
        }
    }

    /** The settings last fetched and stored (kept across starts); null when there are none. */
    public static SettingsData getSettings(Context context) {
        SettingsConfigProvider provider = ServiceManager.getService(SettingsConfigProvider.class);
        SettingsStorageFactory storage = provider == null ? null : provider.getConfig().storageFactory;
        JSONObject stored = storage == null || context == null ? null : storage.load(context);
        return stored == null ? null : new SettingsData(stored);
    }

    /**
     * Fetches the settings with the config from the registered SettingsConfigProvider, stores them
     * and tells every listener. Blocking: call it off the main thread. The fetch is held until the
     * app tells of the user's agreement (setPrivacyAgreed(true)).
     */
    public static SettingsData updateSettings() throws Exception {
        synchronized (AGREEMENT) {
            while (!privacyAgreed) {
                AGREEMENT.wait();
            }
        }
        SettingsConfigProvider provider = ServiceManager.getService(SettingsConfigProvider.class);
        if (provider == null) {
            throw new IllegalStateException("no SettingsConfigProvider registered");
        }
        SettingsConfig config = provider.getConfig();
        JSONObject json = config.requestService.request(config);
        if (config.storageFactory != null && config.context != null) {
            config.storageFactory.save(config.context, json);
        }
        SettingsData data = new SettingsData(json);
        for (Entry e : listeners) {
            if (e.mainThread && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(() -> e.listener.onSettingsUpdate(data));
            } else {
                e.listener.onSettingsUpdate(data);
            }
        }
        return data;
    }

    public static void setPrivacyAgreed(boolean agreed) {
        synchronized (AGREEMENT) {
            privacyAgreed = agreed;
            AGREEMENT.notifyAll();
        }
    }

    public static boolean isPrivacyAgreed() {
        return privacyAgreed;
    }
}
