package com.bytedance.timonbase.commoncache

import com.bytedance.timonbase.apicache.ApiArgs

/** The API cache in force: one processor per API id, replaced as a whole on each config. */
object TMCacheEnv : CacheEnv<ApiArgs> {
    @Volatile
    private var processors: Map<String, CacheProcessor<ApiArgs>> = emptyMap()

    override fun getCacheProcessor(key: String): CacheProcessor<ApiArgs>? = processors[key]

    fun updateCacheProcessors(processors: Map<String, CacheProcessor<ApiArgs>>) {
        this.processors = processors.toMap()
    }
}
