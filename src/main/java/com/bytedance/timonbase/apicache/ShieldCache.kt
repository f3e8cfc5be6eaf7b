package com.bytedance.timonbase.apicache

import com.bytedance.timonbase.commoncache.CacheProcessor
import com.bytedance.timonbase.commoncache.TMCacheEnv

/** The pipeline's view of the API cache: the processors configured under "timon_cache". */
class ShieldCache private constructor() {
    fun getCacheProcessor(apiId: String): CacheProcessor<ApiArgs>? = TMCacheEnv.getCacheProcessor(apiId)

    companion object {
        private val instance = ShieldCache()

        @JvmStatic
        fun getInstance(): ShieldCache = instance
    }
}
