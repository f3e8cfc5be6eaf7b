package com.bytedance.helios.tools.skyeye.mediaprojection.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileNames {
    /** A file name (without extension) made of the prefix and the current time. */
    @JvmStatic
    fun create(prefix: String): String =
        prefix + "_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
}
