package com.bytedance.privtest.sensitive_api.telephonyInfo

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

/**
 * Telephony calls that exist from Android O: IMEI, MEID, service state and data network type.
 * Each platform call goes through the Helios hook entry.
 */
@SuppressLint("MissingPermission", "HardwareIds")
class BaseStationInfoUpperO(private val context: Context) : SensitiveAPIModule(context) {
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private fun permitted() = context !is AppCompatActivity || Utils.checkPermission(context, permissionNeeded)

    private fun <T> call(id: Int, method: String, returnType: String, descriptor: String, reflect: Boolean, direct: () -> T): T? {
        if (!permitted()) return null
        val result: T? = if (!reflect) {
            hookedCall(id, telephonyManager, arrayOf(), returnType,
                "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfoUpperO_android_telephony_TelephonyManager_$method(Landroid/telephony/TelephonyManager;)$descriptor", direct)
        } else {
            @Suppress("UNCHECKED_CAST")
            TelephonyManager::class.java.getMethod(method).invoke(telephonyManager) as T?
        }
        notifyObservers(method, result)
        return result
    }

    @SensitiveAPIAnnotation(apiID = 101601, invokType = 1, methodVal = "getImei", moduleVal = "android.telephony.TelephonyManager")
    fun getImei(reflect: Boolean = false): String? =
        call(101601, "getImei", "java.lang.String", "Ljava/lang/String;", reflect) { telephonyManager.imei }

    @SensitiveAPIAnnotation(apiID = 101602, invokType = 1, methodVal = "getMeid", moduleVal = "android.telephony.TelephonyManager")
    fun getMeid(reflect: Boolean = false): String? =
        call(101602, "getMeid", "java.lang.String", "Ljava/lang/String;", reflect) { telephonyManager.meid }

    @SensitiveAPIAnnotation(apiID = -1, invokType = 1, methodVal = "getServiceState", moduleVal = "android.telephony.TelephonyManager")
    fun getServiceState(reflect: Boolean = false): Any? =
        call(-1, "getServiceState", "android.telephony.ServiceState", "Landroid/telephony/ServiceState;", reflect) { telephonyManager.serviceState }

    @SensitiveAPIAnnotation(apiID = -1, invokType = 1, methodVal = "getDataNetworkType", moduleVal = "android.telephony.TelephonyManager")
    fun getDataNetworkType(reflect: Boolean = false): Int? =
        call(-1, "getDataNetworkType", "int", "I", reflect) { telephonyManager.dataNetworkType }
}
