package com.bytedance.helios.tools.skyeye.util

import android.content.Context

object SkyEyeUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /** Preference key of a toast switch. */
    @JvmStatic
    fun toSwitchKey(name: String): String = "skyeye_toast_switcher_$name"
}
