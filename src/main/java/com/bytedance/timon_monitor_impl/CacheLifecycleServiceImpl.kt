/*
 * Loads the cache configuration stored under timon_cache and turns it into per-API cache
 * processors for TMCacheEnv. Both init and onConfigUpdate read the JSON, parse it with gson and
 * hand the result to updateCacheConfig. That method rebuilds the whole processor map from scratch
 * each time. A single shared instance is handed out through a double-checked singleton factory.
 */
package com.bytedance.timon_monitor_impl

import android.app.Application
import com.bytedance.timonbase.ITMLifecycleService
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMInitialExtra
import com.bytedance.timonbase.TMInjection
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.apicache.ApiArgs
import com.bytedance.timonbase.apicache.filter.FilterFactory
import com.bytedance.timonbase.apicache.toStoreKey
import com.bytedance.timonbase.commoncache.CacheProcessor
import com.bytedance.timonbase.commoncache.StoreFactory
import com.bytedance.timonbase.commoncache.StrategyFactory
import com.bytedance.timonbase.commoncache.TMCacheConfig
import com.bytedance.timonbase.commoncache.TMCacheEnv
import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonbase.config.TMInitConfigService
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

@ServiceImpl
class CacheLifecycleServiceImpl : ITMLifecycleService {

    private fun updateCacheConfig(cacheConfig: TMCacheConfig?) {
        // Built fresh on every call, so a null config or an absent group list passes an empty map
        // to updateCacheProcessors.
        val cacheProcessors = mutableMapOf<String, CacheProcessor<ApiArgs>>()
        cacheConfig?.cacheGroups?.forEach { group ->
            val store = StoreFactory.getStore(group.store)
            // A group whose strategy can't be created is skipped entirely: no processor is made
            // and no log line is written.
            val strategy = StrategyFactory.getStrategy<ApiArgs>(group.strategy, group.params) ?: return@forEach
            val filter = FilterFactory.getFilter(group.filter)
            // Every API id in the group gets its own processor sharing the group's strategy, store
            // and filter. An id that also appears in a later group is overwritten by that later
            // entry. Keys go through toInt() and then toString(), so they are plain integer text.
            group.apiIds.forEach { apiId ->
                cacheProcessors[apiId.toInt().toString()] = CacheProcessor(
                    strategy,
                    store,
                    { key -> with(key) { toStoreKey() } },
                    filter,
                    group.intercept
                )
            }
            TMLogger.d("CacheEnv", "register ${group.apiIds} cache group with" +
                " ${group.store}(store), ${group.strategy}(strategy)")
        }
        TMCacheEnv.updateCacheProcessors(cacheProcessors)
    }

    override fun configKey(): String = "timon_cache"

    override fun enable(): Boolean {
        // In init-optimized mode the switch comes from the init config and defaults to enabled;
        // otherwise the base service decides.
        if (TMEnv.isInitOpt) {
            return TMInitConfigService.getBoolean("init.timon_cache.enable", true)
        }
        return super.enable()
    }

    override fun init(appId: Int, channelId: String, deviceIdGetter: () -> String?, context: Application, extra: TMInitialExtra?) {
        val json = TMConfigService.getConfigJson(configKey())
        json?.let {
            // Malformed JSON is swallowed and becomes a null config. When there is no JSON at all,
            // updateCacheConfig is not called and nothing is updated.
            val config = runCatching {
                TMInjection.gson.fromJson(it, TMCacheConfig::class.java)
            }.getOrNull()
            updateCacheConfig(config)
        }
    }

    override fun onConfigUpdate() {
        val json = TMConfigService.getConfigJson(configKey())
        json?.let {
            val config = runCatching {
                TMInjection.gson.fromJson(it, TMCacheConfig::class.java)
            }.getOrNull()
            updateCacheConfig(config)
        }
    }

    override fun release() {}

    companion object {
        @Volatile
        private var singletonServiceImplInstanceOfSPI: CacheLifecycleServiceImpl? = null

        @JvmStatic
        fun createNewServiceImplInstanceForSPI(): CacheLifecycleServiceImpl {
            // Double-checked locking on the volatile field means only one instance is created even
            // when threads race.
            if (singletonServiceImplInstanceOfSPI == null) {
                synchronized(CacheLifecycleServiceImpl::class.java) {
                    if (singletonServiceImplInstanceOfSPI == null) {
                        singletonServiceImplInstanceOfSPI = CacheLifecycleServiceImpl()
                    }
                }
            }
            return singletonServiceImplInstanceOfSPI!!
        }
    }

}
