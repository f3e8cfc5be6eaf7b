package com.bytedance.helios.common.utils

import android.content.Context

object AssetUtils {
    /** The asset's text (UTF-8), or "" when it cannot be read. */
    @JvmStatic
    fun readAssetText(context: Context, fileName: String): String = try {
        context.assets.open(fileName).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        ""
    }
}
