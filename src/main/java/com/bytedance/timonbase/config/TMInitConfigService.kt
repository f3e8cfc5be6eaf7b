package com.bytedance.timonbase.config

import com.google.gson.JsonObject

/** The local init config ("init.<module>.enable" and the like) read in init-opt mode. */
object TMInitConfigService {
    @Volatile
    var initConfig: JsonObject = JsonObject()

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean =
        initConfig.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: default
}
