package com.bytedance.timonbase.commoncache

/**
 * The cache of one API: a call is answered from [store] while [strategy] finds the entry fresh;
 * a call that ran updates the entry when it succeeded and [filter] lets its result through.
 * [needIntercept] says that a fresh entry replaces the real call; [shieldCount] counts the calls
 * answered from the cache since it was last reported; [suppress] and [appMode] let the pipeline
 * switch the cache off for an app mode.
 */
class CacheProcessor<T>(
    private val strategy: CacheStrategy<T>,
    private val store: CacheStore,
    private val keyOf: (T) -> String,
    private val filter: CacheFilter?,
    val needIntercept: Boolean
) {
    @Volatile
    var suppress: Boolean = false

    @Volatile
    var appMode: String? = null

    @Volatile
    var shieldCount: Int = 0

    val desc: String
        get() = strategy.javaClass.simpleName

    fun needUpdate(args: T): Boolean {
        val key = keyOf(args)
        return !store.contains(key) || strategy.needUpdate(key, args)
    }

    fun onGetCache(args: T): Any? {
        val key = keyOf(args)
        strategy.onRead(key)
        synchronized(this) { shieldCount++ }
        return store.get(key)
    }

    fun onUpdateCache(args: T, result: Any?, success: Boolean) {
        if (!success || filter?.accept(result) == false) return
        val key = keyOf(args)
        store.put(key, result)
        strategy.onUpdate(key)
    }
}
