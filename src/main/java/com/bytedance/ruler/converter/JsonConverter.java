package com.bytedance.ruler.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public final class JsonConverter {
    private static final Gson GSON = new Gson();

    private JsonConverter() {
    }

    public static JsonElement toJson(Object value) {
        return GSON.toJsonTree(value);
    }
}
