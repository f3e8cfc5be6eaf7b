package com.bytedance.timonbase.sensitive.detect.cacher

/** Sensitive content the app read (such as clipboard text), with when it was read. */
class SensitiveCachedContent(val content: String, val time: Long = System.currentTimeMillis())

/** Keeps the sensitive content of one kind for later detection. */
interface ISensitiveContentCache {
    enum class Type { CLIPBOARD }

    fun cacheContent(content: SensitiveCachedContent)
}

/** The content caches registered per kind. */
object TMSensitiveContentCacheManager {
    private val caches = java.util.concurrent.ConcurrentHashMap<ISensitiveContentCache.Type, ISensitiveContentCache>()

    fun registerSensitiveContentCache(type: ISensitiveContentCache.Type, cache: ISensitiveContentCache) {
        caches[type] = cache
    }

    fun getSensitiveContentCacheByType(type: ISensitiveContentCache.Type): ISensitiveContentCache? = caches[type]
}
