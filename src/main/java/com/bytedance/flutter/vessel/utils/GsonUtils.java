/*
 * Static JSON helpers that share one Gson instance, taken from BridgeJson when the class loads.
 * They also bridge Gson elements to org.json objects and provide field readers that treat JsonNull
 * and Java null alike.
 */
package com.bytedance.flutter.vessel.utils;

import com.bytedance.transbridgefluimpl.util.BridgeJson;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GsonUtils {

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private GsonUtils() throws IllegalAccessException {
        throw new IllegalAccessException("illegal access constructor");
    }

    public static Gson gson ;

    static {
        gson =  BridgeJson.getInstance();
    }

    public static <T> String toJson(T object) {
        return gson.toJson(object);
    }

    public static <T> JsonElement toJsonElement(T obj) {
        return gson.toJsonTree(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return (T) gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonElement element,Class<T> clazz) {
        return (T) gson.fromJson(element, clazz);
    }

    public static <T> T fromJson(JsonElement element, Type type) {
        return (T) gson.fromJson(element, type);
    }

    /**
     * A null string maps to JsonNull.INSTANCE rather than to null.
     */
    public static JsonElement fromJson(String json) {
        if (json == null) {
            return JsonNull.INSTANCE;
        } else {
            return JsonParser.parseString(json);
        }
    }

    /**
     * Parses into a raw Map, so K and V are not checked at runtime. The entries carry whatever
     * types Gson picks for an untyped Map.
     */
    public static <K, V> Map<K, V> fromJsonToMap(JsonElement jsonObject) {
        return (Map<K, V>) fromJson(jsonObject, Map.class);
    }

    /**
     * Re-serialises the element and parses it with org.json. An element that is not an object,
     * such as an array, fails to parse and returns the default, just as a missing or JsonNull
     * value does.
     */
    public static JSONObject getJSONObject(JsonObject jsonObject,String key, JSONObject defaultValue) {
        JSONObject ret = null;
        JsonElement local =  jsonObject.get(key);
        if (isNotNull(local)) {
            try {
                ret = new JSONObject(local.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret == null ? defaultValue : ret;
    }
    /**
     * getAsString turns a primitive into text, so a number 5 becomes "5". Absent or JsonNull
     * values give the default.
     */
    public static String getString(JsonObject jsonObject, String key,String defaultValue){
        String ret = null;
        JsonElement local = jsonObject.get(key);
        if (isNotNull(local)) {
            ret = local.getAsString();
        }
        return ret == null ? defaultValue : ret;
    }

    /**
     * Both Java null and JsonNull.INSTANCE count as null here.
     */
    public static boolean isNull(JsonElement jsonObject) {
        return jsonObject == null || jsonObject == JsonNull.INSTANCE;
    }

    public static boolean isNotNull(JsonElement jsonObject) {
        return !isNull(jsonObject);
    }
}
