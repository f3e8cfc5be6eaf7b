package com.bytedance.timonbase.commoncache

import com.google.gson.annotations.SerializedName

/** The "timon_cache" config: groups of API ids that share a store, a strategy and a filter. */
data class TMCacheConfig(
    @SerializedName("enable")
    val enable: Boolean = false,
    @SerializedName("cache_groups")
    val cacheGroups: List<CacheGroup> = emptyList()
) {
    data class CacheGroup(
        @SerializedName("store")
        val store: String? = null,
        @SerializedName("strategy")
        val strategy: String? = null,
        @SerializedName("params")
        val params: Map<String, Any?>? = null,
        @SerializedName("filter")
        val filter: String? = null,
        @SerializedName("api_ids")
        val apiIds: List<Number> = emptyList(),
        @SerializedName("intercept")
        val intercept: Boolean = false
    )
}
