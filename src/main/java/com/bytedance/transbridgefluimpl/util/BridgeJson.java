package com.bytedance.transbridgefluimpl.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * The bridge's shared Gson.
 */
public final class BridgeJson {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private BridgeJson() {
    }

    public static Gson getInstance() {
        return GSON;
    }

    public static boolean isEmpty(JsonObject json) {
        return json == null || json.size() == 0;
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static JsonElement toJsonElement(Object obj) {
        return GSON.toJsonTree(obj);
    }
}
