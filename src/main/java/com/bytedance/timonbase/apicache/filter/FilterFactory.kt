package com.bytedance.timonbase.apicache.filter

import com.bytedance.timonbase.commoncache.CacheFilter

/** The result filters a cache group may name: only results that pass are cached. */
object FilterFactory {
    private val notNull = CacheFilter { it != null }

    private val notEmpty = CacheFilter { result ->
        when (result) {
            null -> false
            is CharSequence -> result.isNotEmpty()
            is Collection<*> -> result.isNotEmpty()
            is Array<*> -> result.isNotEmpty()
            else -> true
        }
    }

    /** No name (or an unknown one) caches every result. */
    fun getFilter(name: String?): CacheFilter? = when (name) {
        "not_null" -> notNull
        "not_empty" -> notEmpty
        else -> null
    }
}
