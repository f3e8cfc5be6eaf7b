package com.bytedance.helios.sdk.utils

import android.content.Context
import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.mpaas.app.AppContextHolder

/**
 * The SDK's own key-value store: the host's IStore repo "helios_local_repo" when the host set one,
 * else the app's SharedPreferences of that name.
 */
object LocalRepo {
    private const val REPO_NAME = "helios_local_repo"

    private fun context(): Context? = HeliosEnvImpl.get().context ?: AppContextHolder.getContext()

    @JvmStatic
    fun getString(key: String): String {
        HeliosEnv.get().store?.let { return it.getRepo(REPO_NAME, 0).getString(key, "") }
        return context()?.getSharedPreferences(REPO_NAME, Context.MODE_PRIVATE)?.getString(key, "") ?: ""
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        HeliosEnv.get().store?.let { return it.getRepo(REPO_NAME, 0).putString(key, value) }
        context()?.getSharedPreferences(REPO_NAME, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }
}
