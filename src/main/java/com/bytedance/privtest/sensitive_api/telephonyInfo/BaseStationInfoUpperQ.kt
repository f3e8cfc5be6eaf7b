package com.bytedance.privtest.sensitive_api.telephonyInfo

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

/**
 * Telephony calls that exist from Android Q: the cell-info update request and the UICC cards.
 * Each platform call goes through the Helios hook entry.
 */
@SuppressLint("MissingPermission")
class BaseStationInfoUpperQ(private val context: Context) : SensitiveAPIModule(context) {
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private fun permitted() = context !is AppCompatActivity || Utils.checkPermission(context, permissionNeeded)

    private val cellInfoCallback = object : TelephonyManager.CellInfoCallback() {
        override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
            notifyObservers("onCellInfo", cellInfo.toString())
        }
    }

    @SensitiveAPIAnnotation(apiID = 100910, invokType = 1, methodVal = "requestCellInfoUpdate", moduleVal = "android.telephony.TelephonyManager")
    fun requestCellInfoUpdate(reflect: Boolean = false) {
        if (!permitted()) return
        val executor = context.mainExecutor
        if (!reflect) {
            hookedCall(100910, telephonyManager, arrayOf(executor, cellInfoCallback), "void",
                "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfoUpperQ_android_telephony_TelephonyManager_requestCellInfoUpdate(Landroid/telephony/TelephonyManager;Ljava/util/concurrent/Executor;Landroid/telephony/TelephonyManager\$CellInfoCallback;)V") {
                telephonyManager.requestCellInfoUpdate(executor, cellInfoCallback)
            }
        } else {
            TelephonyManager::class.java.getMethod("requestCellInfoUpdate", java.util.concurrent.Executor::class.java,
                TelephonyManager.CellInfoCallback::class.java).invoke(telephonyManager, executor, cellInfoCallback)
        }
        notifyObservers("requestCellInfoUpdate", "requested")
    }

    @SensitiveAPIAnnotation(apiID = -1, invokType = 1, methodVal = "getUiccCardsInfo", moduleVal = "android.telephony.TelephonyManager")
    fun getUiccCardsInfo(reflect: Boolean = false): Any? {
        if (!permitted()) return null
        val cards: Any? = if (!reflect) {
            hookedCall(-1, telephonyManager, arrayOf(), "java.util.List",
                "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfoUpperQ_android_telephony_TelephonyManager_getUiccCardsInfo(Landroid/telephony/TelephonyManager;)Ljava/util/List;") {
                telephonyManager.uiccCardsInfo
            }
        } else {
            TelephonyManager::class.java.getMethod("getUiccCardsInfo").invoke(telephonyManager)
        }
        notifyObservers("getUiccCardsInfo", cards)
        return cards
    }
}
