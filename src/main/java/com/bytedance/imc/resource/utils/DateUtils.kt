package com.bytedance.imc.resource.utils

import java.util.Calendar

/** The day of the last data reset, kept in the SDK's preferences. */
internal object DateUtils {
    fun lastChangeIsToday(): Boolean {
        val last = SharePreferencesHelper.getLong(SharePreferencesHelper.IMC_RESOURCE_CHANGE_TIME_KEY, 0L)
        val then = Calendar.getInstance().apply { timeInMillis = last }
        val now = Calendar.getInstance()
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
            then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    fun updateLastChangeTime() {
        SharePreferencesHelper.saveLong(SharePreferencesHelper.IMC_RESOURCE_CHANGE_TIME_KEY, System.currentTimeMillis())
    }
}
