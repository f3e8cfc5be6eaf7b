package com.bytedance.timon.calendar

import java.util.Calendar

object TimonCalendarUtils {
    /** A java.util.Calendar weekday (SUNDAY = 1 ... SATURDAY = 7) as its RRULE BYDAY code. */
    fun switch_(weekday: Int): String = when (weekday) {
        Calendar.SUNDAY -> "SU"
        Calendar.MONDAY -> "MO"
        Calendar.TUESDAY -> "TU"
        Calendar.WEDNESDAY -> "WE"
        Calendar.THURSDAY -> "TH"
        Calendar.FRIDAY -> "FR"
        Calendar.SATURDAY -> "SA"
        else -> ""
    }
}
