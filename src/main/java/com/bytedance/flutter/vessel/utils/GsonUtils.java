package com.bytedance.flutter.vessel.utils;

import com.bytedance.transbridgefluimpl.util.BridgeJson;
import com.google.gson.Gson;
import com.google.gson.h_2;
import com.google.gson.j_2;
import com.google.gson.k_2;
import com.google.gson.m_2;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GsonUtils {

    /**
     * Throwing here keeps the class from being instantiated, even through reflection.
     */
    private GsonUtils() throws IllegalAccessException {
        throw new IllegalAccessException("illegal access constructor");
    }

    public static Gson gson ;

    static {
        // The field is public and non-final, so any code can replace the shared instance after
        // this point.
        gson =  BridgeJson.getInstance();
    }

    public static <T> String toJson(T object) {
        return gson.t(object);
    }

    public static <T> h_2 toJsonElement(T obj) {
        return gson.z(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return (T) gson.k(json, clazz);
    }

    public static <T> T fromJson(h_2 element,Class<T> clazz) {
        return (T) gson.g(element, clazz);
    }

    public static <T> T fromJson(h_2 element, Type type) {
        return (T) gson.h(element, type);
    }

    /**
     * A null string maps to j_2.a rather than to null.
     */
    public static h_2 fromJson(String json) {
        if (json == null) {
            return j_2.a;
        } else {
            return new m_2().a(json);
        }
    }

    /**
     * Unchecked cast: key and value types are whatever the shared gson produces for Map.class.
     */
    public static <K, V> Map<K, V> fromJsonToMap(h_2 jsonObject) {
        return (Map<K, V>) fromJson(jsonObject, Map.class);
    }

    /**
     * Returns defaultValue when the key is absent, when its value counts as null under isNull, or
     * when it is not valid JSONObject text.
     */
    public static JSONObject getJSONObject(k_2 jsonObject,String key, JSONObject defaultValue) {
        JSONObject ret = null;
        h_2 local =  jsonObject.w(key);
        if (isNotNull(local)) {
            try {
                ret = new JSONObject(local.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret == null ? defaultValue : ret;
    }
    public static String getString(k_2 jsonObject, String key,String defaultValue){
        String ret = null;
        h_2 local = jsonObject.w(key);
        if (isNotNull(local)) {
            ret = local.m();
        }
        return ret == null ? defaultValue : ret;
    }

    /**
     * Both Java null and j_2.a count as null here.
     */
    public static boolean isNull(h_2 jsonObject) {
        return jsonObject == null || jsonObject == j_2.a;
    }

    public static boolean isNotNull(h_2 jsonObject) {
        return !isNull(jsonObject);
    }
}
