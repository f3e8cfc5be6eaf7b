package com.bytedance.timonbase.commoncache

import java.util.concurrent.ConcurrentHashMap

/**
 * The freshness rules a cache group may name: "time" (an entry lives params.duration ms),
 * "count" (an entry answers params.count calls), "forever" (an entry never goes stale).
 */
object StrategyFactory {
    private class TimeStrategy<T>(private val durationMs: Long) : CacheStrategy<T> {
        private val updated = ConcurrentHashMap<String, Long>()

        override fun needUpdate(key: String, args: T): Boolean {
            val at = updated[key] ?: return true
            return System.currentTimeMillis() - at >= durationMs
        }

        override fun onUpdate(key: String) {
            updated[key] = System.currentTimeMillis()
        }
    }

    private class CountStrategy<T>(private val count: Int) : CacheStrategy<T> {
        private val reads = ConcurrentHashMap<String, Int>()

        override fun needUpdate(key: String, args: T): Boolean {
            val read = reads[key] ?: return true
            return read >= count
        }

        override fun onRead(key: String) {
            reads.merge(key, 1, Int::plus)
        }

        override fun onUpdate(key: String) {
            reads[key] = 0
        }
    }

    private class ForeverStrategy<T> : CacheStrategy<T> {
        override fun needUpdate(key: String, args: T): Boolean = false

        override fun onUpdate(key: String) {}
    }

    /** Null for an unknown name. */
    fun <T> getStrategy(name: String?, params: Map<String, Any?>?): CacheStrategy<T>? = when (name) {
        "time" -> TimeStrategy((params?.get("duration") as? Number)?.toLong() ?: 60_000L)
        "count" -> CountStrategy((params?.get("count") as? Number)?.toInt() ?: 1)
        "forever" -> ForeverStrategy()
        else -> null
    }
}
