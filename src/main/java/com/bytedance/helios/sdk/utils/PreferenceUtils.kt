package com.bytedance.helios.sdk.utils

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.mpaas.app.AppContextHolder

/** Switches of the SDK's debug tools, kept in the app's SharedPreferences "helios_preferences". */
object PreferenceUtils {
    private fun prefs(): SharedPreferences? =
        (HeliosEnvImpl.get().context ?: AppContextHolder.getContext())
            ?.getSharedPreferences("helios_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = prefs()?.getBoolean(key, default) ?: default

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        prefs()?.edit()?.putBoolean(key, value)?.apply()
    }
}
