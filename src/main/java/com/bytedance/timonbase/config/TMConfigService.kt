package com.bytedance.timonbase.config

import com.google.gson.JsonObject

/** Serves each module's settings JSON, as the fetchers registered on TimonSdk give it. */
object TMConfigService {
    @Volatile
    var configFetcher: ((String) -> JsonObject?)? = null

    @JvmStatic
    fun getConfigJson(key: String): JsonObject? = runCatching { configFetcher?.invoke(key) }.getOrNull()

    /** The [subKey] object inside the [key] config. */
    @JvmStatic
    fun getConfigJson(key: String, subKey: String): JsonObject? =
        getConfigJson(key)?.get(subKey)?.takeIf { it.isJsonObject }?.asJsonObject
}
