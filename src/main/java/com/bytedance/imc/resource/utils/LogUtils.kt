/*
 * Writes debug logs only when a config exists and isDebug is not false; without a config it logs
 * an init error instead.
 */
package com.bytedance.imc.resource.utils

import android.util.Log
import com.bytedance.imc.resource.impl.IMCResourceManager

object LogUtils {

    private const val TAG = "IMCResource"

    fun logD(msg: String) {
        if (IMCResourceManager.config == null) {
            Log.d("IMCResource初始化错误", "config为空")
            return
        }
        if (IMCResourceManager.config?.isDebug == false) return
        Log.d(TAG, msg)
    }
}
