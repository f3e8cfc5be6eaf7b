/*
 * Wraps one shared Gson instance for parsing JSON into a class and for writing objects as JSON
 * strings or trees.
 */
package com.bytedance.privtrust.base_component.common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class GsonUtils {
    private static Gson INSTANCE = new Gson();

    public static <T> T parse(String jsonStr, Class<T> cls) {
        return INSTANCE.fromJson(jsonStr, cls);
    }

    public static String toJsonString(Object obj) {
        // A null object becomes an empty string, not the JSON literal null.
        if (obj == null) {
            return "";
        }
        return INSTANCE.toJson(obj);
    }

    public static String toJsonString(Object obj, Type type) {
        return INSTANCE.toJson(obj, type);
    }

    public static JsonElement toJsonTree(Object obj) {
        return INSTANCE.toJsonTree(obj);
    }
}
