/*
 * Implements the calendar store on a private SharedPreferences file. initStore must run first;
 * until then, reads return null or an empty map, and writes return false or do nothing. Writes use
 * apply, so a true result means the change was queued, not that it reached disk. Missing keys read
 * as -1, false or "" rather than null.
 */
package com.bytedance.timon.calendar.impl

import android.content.Context
import android.content.SharedPreferences

import com.bytedance.timon.calendar.api.ICalendarStore

object TimonSPCalendarStore : ICalendarStore {

    private const val TAG = "TimonSPCalendarStore"
    private const val TIMON_CALENDAR_SP_REPO = "timon_calendar_sp_repo"

    private var spStore: SharedPreferences? = null

    /**
     * Uses the application context, so the store does not keep a shorter-lived context alive.
     */
    override fun initStore(context: Context) {
        spStore = context.applicationContext.getSharedPreferences(TIMON_CALENDAR_SP_REPO, Context.MODE_PRIVATE)
    }

    override fun remove(key: String): Boolean {
        spStore ?: return false
        spStore?.edit {
            remove(key)
        }
        return true
    }

    override fun getLong(key: String): Long? {
        spStore?.let {
            return it.getLong(key, -1)
        }
        return null
    }

    override fun putLong(key: String, value: Long): Boolean {
        spStore ?: return false
        spStore?.edit {
            putLong(key, value)
        }
        return true
    }

    override fun putBoolean(key: String, value: Boolean)  {
        spStore?.edit {
            putBoolean(key, value)
        }
    }

    override fun getBoolean(key: String): Boolean? {
        spStore?.let {
            return it.getBoolean(key, false)
        }
        return null
    }

    override fun getAll(): Map<String, *> {
        return spStore?.all ?: emptyMap<String, Any>()
    }

    override fun getString(key: String): String? {
        spStore?.let {
            // The "" default lets callers tell a missing key apart from an uninitialised store,
            // which returns null.
            return it.getString(key, "")
        }
        return null
    }

    override fun putString(key: String, value: String): Boolean {
        spStore ?: return false
        spStore?.edit {
            putString(key, value)
        } ?: return false
        return true
    }
}

/** Applies the edits in [action] asynchronously, as androidx core-ktx's edit does. */
private inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) = edit().apply(action).apply()
