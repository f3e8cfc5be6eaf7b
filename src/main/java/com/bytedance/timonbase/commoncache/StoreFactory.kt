package com.bytedance.timonbase.commoncache

import java.util.concurrent.ConcurrentHashMap

/** The stores a cache group may name; every name gets its own in-memory store. */
object StoreFactory {
    private class MemoryStore : CacheStore {
        private val values = ConcurrentHashMap<String, Any?>()
        private val nulls = ConcurrentHashMap.newKeySet<String>()

        override fun get(key: String): Any? = values[key]

        override fun contains(key: String): Boolean = values.containsKey(key) || nulls.contains(key)

        override fun put(key: String, value: Any?) {
            if (value == null) {
                values.remove(key)
                nulls.add(key)
            } else {
                nulls.remove(key)
                values[key] = value
            }
        }
    }

    fun getStore(name: String?): CacheStore = MemoryStore()
}
