package com.bytedance.helios.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** "yyyy-MM-dd HH:mm:ss.SSS" in the device's time zone; "" for null. */
    @JvmStatic
    fun formatDateTime(time: Long?): String =
        if (time == null) "" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(time))
}
