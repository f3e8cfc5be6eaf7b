package com.bytedance.helios.tools.skyeye.ui.data

/** How often an AppOps operation was noted. */
data class AppOpsRecord(val name: String, val count: Int)
