package com.bytedance.timon.calendar.api

import android.content.Context

/** Where the calendar keeps its calendar id and the events it added. */
interface ICalendarStore {
    fun initStore(context: Context)

    fun getBoolean(key: String): Boolean?

    fun getLong(key: String): Long?

    fun getString(key: String): String?

    fun getAll(): Map<String, *>

    fun putBoolean(key: String, value: Boolean)

    fun putLong(key: String, value: Long): Boolean

    fun putString(key: String, value: String): Boolean

    fun remove(key: String): Boolean
}
