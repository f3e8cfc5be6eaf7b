package com.bytedance.helios.tools.skyeye.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    private const val PATTERN = "HH:mm:ss.SSS"

    /** A new format each call, as SimpleDateFormat is not thread-safe. */
    @JvmStatic
    fun getDateFormat(): SimpleDateFormat = SimpleDateFormat(PATTERN, Locale.getDefault())

    /** Local midnight of the day that holds the time. */
    fun toDay(time: Long): Long = Calendar.getInstance().run {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
}
