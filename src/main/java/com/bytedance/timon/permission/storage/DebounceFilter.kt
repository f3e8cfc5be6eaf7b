package com.bytedance.timon.permission.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * 简易防抖
 */
object DebounceFilter {
    /** 默认(上次)显示时间及次数 */
    private const val DEFAULT_SHOW = "0-0"

    private const val SP_NAME = "timon_debounce_filter"

    @JvmStatic
    fun exec(context: Context, key: String, interval: Long, threshold: Long, block: () -> Unit) {
        val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // The stored value has the form "time-count", for example "4000-2" means last run at 4000
        // ms with count 2. A missing key reads as "0-0".
        val record = prefs.getString(key, DEFAULT_SHOW)?.split("-")?.map { it.toLong() }
        if (record != null && record.size == 2) {
            // Inside the interval, the block is skipped once the stored count has reached
            // threshold.
            if (now - record[0] < interval) {
                // 仍然在计数周期内
                val count = record.getOrNull(1)
                if ((count ?: 0) >= threshold) {
                    // 次数超额
                    return
                }
            }
        }
        val edit = prefs.edit()
        // Stores the current time with the count plus one, so "4000-2" becomes "5000-3".
        edit.putString(key, "$now-${record?.get(1)?.plus(1L)}")
        edit.apply()
        block()
    }
}
