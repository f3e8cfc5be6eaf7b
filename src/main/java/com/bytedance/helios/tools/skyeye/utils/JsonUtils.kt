package com.bytedance.helios.tools.skyeye.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.lang.reflect.Type

object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): JsonElement = gson.toJsonTree(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? = gson.fromJson<T>(json, type)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)
}
