package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the vendor event-log SDK (not served). The device-register server cannot be had,
 * so init() registers the device locally: ids stored by an earlier run are loaded at once, else new
 * ones are made on the SDK's worker thread and the observers told once. Events wait in a queue that
 * the worker posts as JSON to the first send URI of the UriConfig after each event (flush());
 * what fails to go stays queued for the next send.
 */
public final class AppLog {
    public enum Level { L0, L1 }

    private static final String PREFS = "applog_stats";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "applog");
        t.setDaemon(true);
        return t;
    });
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> queue = new ArrayList<>();

    private static volatile AppLogInitConfig config;
    private static volatile ClientConfig clientConfig = new ClientConfig();
    private static volatile String did;
    private static volatile String iid;
    private static volatile String cudid;
    private static volatile String userId;
    private static volatile String page;
    private static final java.util.concurrent.atomic.AtomicInteger generation = new java.util.concurrent.atomic.AtomicInteger();

    private AppLog() {
    }

    public static void init(Context context, AppLogInitConfig initConfig) {
        config = initConfig;
        clientConfig = new ClientConfig();
        if (initConfig.configListener != null) {
            initConfig.configListener.onConfigure(clientConfig);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int myGeneration = generation.incrementAndGet();
        did = prefs.getString("device_id", null);
        iid = prefs.getString("install_id", null);
        cudid = prefs.getString("clientudid", null);
        if (did != null && iid != null) {
            notifyLoaded();
        } else {
            WORKER.execute(() -> {
                if (myGeneration != generation.get()) {
                    return;
                }
                SecureRandom random = new SecureRandom();
                String newDid = String.valueOf(1_000_000_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 8_000_000_000_000_000L);
                String newIid = String.valueOf(1_000_000_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 8_000_000_000_000_000L);
                String newCudid = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", newDid).putString("install_id", newIid)
                        .putString("clientudid", newCudid).apply();
                did = newDid;
                iid = newIid;
                cudid = newCudid;
                for (IDataObserver observer : observers) {
                    observer.onRemoteIdGet(true, null, newDid, null, newIid, null, null);
                }
            });
        }
        if (initConfig.configListener != null) {
            initConfig.configListener.onInit();
        }
    }

    private static void notifyLoaded() {
        for (IDataObserver observer : observers) {
            observer.onIdLoaded(did, iid, null);
        }
    }

    public static void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    public static void removeDataObserver(IDataObserver observer) {
        observers.remove(observer);
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getClientUdid() {
        return cudid;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(long id) {
        userId = String.valueOf(id);
    }

    public static void onResume(String name, int hash) {
        page = name;
        onEventV3("page_resume", pageParams(name, hash));
    }

    public static void onPause() {
        onEventV3("page_pause", pageParams(page, 0));
        page = null;
    }

    private static JSONObject pageParams(String name, int hash) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", name);
            params.put("hash", hash);
        } catch (Exception ignored) {
            // put of a String or int does not fail
        }
        return params;
    }

    public static void onEvent(String category, String tag, String label, long value, long extValue, JSONObject extJson) {
        JSONObject params = new JSONObject();
        try {
            params.put("category", category);
            params.put("tag", tag);
            params.put("label", label);
            params.put("value", value);
            params.put("ext_value", extValue);
            params.put("ext_json", extJson);
        } catch (Exception ignored) {
            // put of plain values does not fail
        }
        onEventV3("event_v1", params);
    }

    public static void onEventV3(String event, JSONObject params) {
        if (!clientConfig.enabled) {
            return;
        }
        JSONObject item = new JSONObject();
        try {
            item.put("event", event);
            item.put("params", params == null ? new JSONObject() : params);
            item.put("local_time_ms", System.currentTimeMillis());
        } catch (Exception ignored) {
            // put of plain values does not fail
        }
        synchronized (queue) {
            queue.add(item);
        }
        WORKER.execute(AppLog::send);
    }

    private static void send() {
        try {
            flush();
        } catch (Exception e) {
            android.util.Log.w("AppLog", "send failed, events stay queued: " + e);
        }
    }

    /** The events not yet sent, oldest first. */
    public static List<JSONObject> getPendingEvents() {
        synchronized (queue) {
            return new ArrayList<>(queue);
        }
    }

    /** Posts the queued events to the first send URI; on failure they stay queued. */
    public static boolean flush() throws IOException {
        AppLogInitConfig cfg = config;
        if (cfg == null || cfg.uriConfig == null || cfg.uriConfig.sendUris.length == 0) {
            return false;
        }
        List<JSONObject> events = getPendingEvents();
        if (events.isEmpty()) {
            return true;
        }
        JSONObject body = new JSONObject();
        Map<String, String> header = new java.util.LinkedHashMap<>();
        putCommonParams(null, header, true, Level.L1);
        try {
            body.put("header", new JSONObject(header));
            body.put("event_v3", new JSONArray(events));
        } catch (Exception ignored) {
            // put of plain values does not fail
        }
        Request request = new Request.Builder().url(cfg.uriConfig.sendUris[0])
                .post(RequestBody.create(JSON, body.toString())).build();
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
        }
        synchronized (queue) {
            queue.removeAll(events);
        }
        return true;
    }

    /** Adds the common params to the URL's query; L0 carries the ids only. */
    public static String addNetCommonParams(Context context, String url, boolean isApi, Level level) {
        Map<String, String> params = new java.util.LinkedHashMap<>();
        putCommonParams(context, params, isApi, level);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    public static void putCommonParams(Context context, Map<String, String> params, boolean isApi, Level level) {
        putIfSet(params, "device_id", did);
        putIfSet(params, "iid", iid);
        if (level == Level.L1) {
            AppLogInitConfig cfg = config;
            if (cfg != null) {
                putIfSet(params, "aid", cfg.aid);
                putIfSet(params, "channel", cfg.channel);
            }
            putIfSet(params, "device_platform", "android");
            putIfSet(params, "user_id", userId);
        }
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }
}
