package com.bytedance.timonbase.commoncache

/** Where the cache processors of the APIs are looked up, by API id. */
interface CacheEnv<T> {
    fun getCacheProcessor(key: String): CacheProcessor<T>?
}

/** Decides whether a result may be cached. */
fun interface CacheFilter {
    fun accept(result: Any?): Boolean
}

/** Holds cached results. */
interface CacheStore {
    fun get(key: String): Any?

    fun contains(key: String): Boolean

    fun put(key: String, value: Any?)
}

/** Decides when a cached result is stale. */
interface CacheStrategy<T> {
    fun needUpdate(key: String, args: T): Boolean

    fun onRead(key: String) {}

    fun onUpdate(key: String)
}
