/*
 * Serves hooked API calls from a cache: preInvoke asks the processor registered for the call's id
 * whether a fresh call is needed and, if not, answers with the stored value, while postInvoke
 * passes each call's result and success to the same processor. Processors are keyed by the decimal
 * string of the API id and are built once, on first use of cacheEnv, from the "timon_cache"
 * config. Without a parsed config, or with caching disabled, the shared TMCacheEnv is used and no
 * processors are registered here.
 */
package com.bytedance.timon_monitor_impl

import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.timonbase.TMInjection
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.apicache.ApiArgs
import com.bytedance.timonbase.apicache.filter.FilterFactory
import com.bytedance.timonbase.apicache.toStoreKey
import com.bytedance.timonbase.commoncache.CacheEnv
import com.bytedance.timonbase.commoncache.CacheProcessor
import com.bytedance.timonbase.commoncache.StoreFactory
import com.bytedance.timonbase.commoncache.StrategyFactory
import com.bytedance.timonbase.commoncache.TMCacheConfig
import com.bytedance.timonbase.commoncache.TMCacheEnv
import com.bytedance.timonbase.config.TMConfigService

class TimonCacheActionInvoker : ActionInvoker {

    /**
     * Lazy, so the config is read on the first hooked call rather than at construction; both
     * invoke methods go through it.
     */
    private val cacheEnv by lazy { initialCacheEnv() }

    /**
     * 初始化本地的缓存功能辅助类 [CacheEnv]。
     */
    private fun initialCacheEnv(): CacheEnv<ApiArgs> {
        // 缓存功能开关不开或配置缺失时，直接使用 [TMCacheEnv]
        TMConfigService.getConfigJson("timon_cache").let { configJson ->
            TMInjection.gson.fromJson(configJson, TMCacheConfig::class.java)?.let { config ->
                if (!config.enable) {
                    return TMCacheEnv
                }
                // One processor per API id; all ids of a group share that group's strategy, store
                // and filter instances, and an id listed in two groups keeps the later group's
                // processor.
                val cacheProcessors = mutableMapOf<String, CacheProcessor<ApiArgs>>()
                // A group for which StrategyFactory returns null registers nothing.
                config.cacheGroups.forEach { group ->
                    //initial store
                    StoreFactory.getStore(group.store).let { store ->
                        //initial strategy
                        StrategyFactory.getStrategy<ApiArgs>(group.strategy, group.params)?.let { strategy ->
                            // filter
                            val filter = FilterFactory.getFilter(group.filter)
                            // The id goes through toInt() and back to a string so the key has the
                            // same form as id.toString() used in preInvoke and postInvoke.
                            group.apiIds.forEach { id ->
                                cacheProcessors[id.toInt().toString()] = CacheProcessor(
                                    strategy,
                                    store,
                                    ApiArgs::toStoreKey,
                                    filter,
                                    group.intercept
                                )
                            }
                            TMLogger.d(
                                "CacheEnv",
                                "register ${group.apiIds} cache group with ${group.store}(store), ${group.strategy}(strategy)"
                            )
                        }
                    }
                }
                // Processors are handed to the shared TMCacheEnv object, so every branch returns
                // that same object.
                return TMCacheEnv.apply { updateCacheProcessors(cacheProcessors) }
            }
        }
        // Reached when parsing yields no config.
        return TMCacheEnv
    }

    override fun preInvoke(
        id: Int,
        className: String?,
        methodName: String?,
        target: Any?,
        args: Array<out Any?>?,
        desc: String?,
        extraInfo: ExtraInfo?
    ): Result {
        cacheEnv.getCacheProcessor(id.toString())?.let {
            TMLogger.d("CacheEnv", "api cache check $id before call")
            // When needUpdate is true, (false, null) is returned and the value is not served from
            // cache; otherwise the cached value comes back with a true flag. Each branch builds
            // its own ApiArgs from the same fields.
            return if (it.needUpdate(ApiArgs(id, className, methodName, target, args, desc))) {
                Result(false, null)
            } else {
                val ret =
                    it.onGetCache(ApiArgs(id, className, methodName, target, args, desc))
                TMLogger.d("CacheEnv", "api $id return with cached value: ", ret)
                Result(true, ret)
            }
        }
        // Ids without a processor are never answered from cache.
        return Result(false, null)
    }

    override fun postInvoke(
        id: Int,
        className: String?,
        methodName: String?,
        target: Any?,
        args: Array<out Any?>?,
        result: Any?,
        extraInfo: ExtraInfo?,
        isError: Boolean
    ) {
        // update cache according to result and meta info
        cacheEnv.getCacheProcessor(id.toString())?.let {
            TMLogger.d("CacheEnv", "api $id update cache")
            // desc is null here because postInvoke receives none. The result and whether the call
            // succeeded go to the processor.
            it.onUpdateCache(
                ApiArgs(
                    id,
                    className,
                    methodName,
                    target,
                    args,
                    desc = null
                ), result, !isError
            )
        }
    }
}
