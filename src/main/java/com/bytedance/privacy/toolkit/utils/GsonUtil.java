/*
 * Wraps one shared Gson instance for JSON conversion, logging any exception instead of throwing
 * and returning a fallback: null from the two parsers and an empty string from toJsonStr.
 */
package com.bytedance.privacy.toolkit.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtil {

    private GsonUtil() {
    }

    private static Gson GSON = new GsonBuilder().create();

    /**
     * 转化成对象
     *
     * @param json 字符串
     * @return 对象
     */
    public static <T> T parse(String json, Class<T> tClass) {
        T t = null;
        if (json != null) {
            try {
                // Malformed JSON is caught here, so a caller cannot tell a parse error from a null
                // input.
                t = GSON.fromJson(json, tClass);
            } catch (Exception e) {
                LogPrint.e("json转对象异常" + e);
            }
        }
        return t;
    }


    /**
     * 转化成对象数组
     *
     * @param json 字符串
     * @return 对象
     */
    public static <T> List<T> parseList(String json, Class<T> tClass) {
        List<T> list = null;
        if (json != null) {
            try {
                // TypeToken.getParameterized builds the List<T> type at runtime, so Gson creates T
                // elements rather than untyped maps.
                list = GSON.fromJson(json, TypeToken.getParameterized(List.class, tClass).getType());
            } catch (Exception e) {
                LogPrint.e("json转对象数组异常" + e);
            }
        }
        return list;
    }

    /**
     * 对象转字符串
     *
     * @param object 对象
     * @return json字符串
     */
    public static String toJsonStr(Object object) {
        String str = "";
        if (object != null) {
            try {
                str = GSON.toJson(object);
            } catch (Exception e) {
                LogPrint.e("对象转json异常" + e);
            }
        }
        return str;
    }

}
