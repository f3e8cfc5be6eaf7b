/*
 * Calendar store backed by a multi-process key-value repo from TimonFoundation. initStore must run
 * first. Before that, getters return null, getAll returns an empty map, putLong and putString
 * return false, and putBoolean does nothing.
 */
package com.bytedance.timon.permission_keeper.calendar

import android.content.Context
import com.bytedance.timon.calendar.api.ICalendarStore
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.foundation.interfaces.IStoreRepo
import com.bytedance.timonbase.TMLogger

object TimonKevaCalendarStore : ICalendarStore {
    private const val TAG = "KevaCalendarStore"
    private const val TIMON_CALENDAR__KEVA_REPO = "timon_calendar_keva_repo"
    private const val MODE_MULTI_PROCESS = 1
    /**
     * Null until initStore runs.
     */
    private var store: IStoreRepo? = null
    override fun initStore(context: Context) {
        store =
            TimonFoundation.kvStore.getRepo(
                context,
                TIMON_CALENDAR__KEVA_REPO,
                MODE_MULTI_PROCESS
            )
    }

    /**
     * A stored false and a missing key both read as false. Null only means initStore has not run.
     */
    override fun getBoolean(key: String): Boolean? {
        return store?.getBoolean(key, false)
    }

    override fun getLong(key: String): Long? {
        TMLogger.d(TAG, "Keva getLong")
        // A missing key reads as -1, so a real stored -1 looks the same as an absent entry.
        return store?.getLong(key, -1)
    }

    override fun getString(key: String): String? {
        TMLogger.d(TAG, "Keva getString")
        return store?.getString(key, "")
    }

    override fun getAll(): Map<String, *> {
        return store?.all ?: mapOf<String, Any>()
    }

    override fun putBoolean(key: String, value: Boolean) {
        store?.putBoolean(key, value)
    }

    /**
     * False means only that initStore has not run. True does not confirm that the write was
     * persisted.
     */
    override fun putLong(key: String, value: Long): Boolean {
        if (store == null) {
            return false
        }
        store?.putLong(key, value)
        TMLogger.d(TAG, "Keva putLong")
        return true
    }

    override fun putString(key: String, value: String): Boolean {
        if (store == null) {
            return false
        }
        store?.putString(key, value)
        TMLogger.d(TAG, "Keva putString")
        return true
    }

    override fun remove(key: String): Boolean {
        store?.remove(key)
        TMLogger.d(TAG, "Keva remove")
        return true
    }
}
