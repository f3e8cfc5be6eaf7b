/*
 * Wraps one private SharedPreferences file held in a nullable field that initSp sets. Until initSp
 * runs, every save and clean does nothing and every read returns the caller's default. Writes
 * commit through apply, so they return before the data reaches disk. initSp calls
 * DynamicUtils.initDynamic only after the field is set.
 */
package com.bytedance.imc.resource.utils

import android.content.Context
import android.content.SharedPreferences

internal object SharePreferencesHelper {
    const val SP_NAME = "imc_resource_local_shared_preferences"
    const val IMC_RESOURCE_CHANGE_TIME_KEY = "imc_resource_change_time_key"
    private var sp: SharedPreferences? = null

    fun initSp(context: Context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        DynamicUtils.initDynamic()
    }

    fun saveInt(key: String, value: Int) {
        sp?.apply {
            this.edit().run {
                putInt(key, value)
                apply()
            }
        }
    }

    /**
     * All entries go through one editor and are committed by a single apply.
     */
    fun saveInts(map: Map<String, Int>) {
        sp?.apply {
            this.edit().run {
                map.keys.forEach {
                    putInt(
                        it,
                        map[it]!!
                    )
                }
                apply()
            }
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        // Returns early with the stored value when prefs exist; otherwise control falls through to
        // the default.
        sp?.run {
            return getInt(key, defaultValue)
        }
        return defaultValue
    }

    fun saveLong(key: String, value: Long) {
        sp?.apply {
            this.edit().run {
                putLong(key, value)
                apply()
            }
        }
    }

    fun getLong(key: String, defaultValue: Long): Long {
        sp?.run {
            return getLong(key, defaultValue)
        }
        return defaultValue
    }

    /**
     * Removes every key in this file, including the change-time key.
     */
    fun sharedPreferencesClean() {
        sp?.apply {
            this.edit().run {
                clear()
                apply()
            }
        }
    }
}
