/*
 * Reads the Wi-Fi BSSID, SSID and connection info, either by direct property access or through
 * Java reflection, and sends every access through SensitiveApiHook so the hook can observe or
 * replace the result. Each public getter first obtains a WifiInfo through getWifiConnectionInfo
 * with the same byReflect flag, then reads its field, so one getBSSID or getSSID call passes
 * through the hook twice. Each private hooked helper follows the same order: beforeInvoke, then
 * intercept, then either the intercepted value or the real call followed by afterInvoke.
 */
package com.bytedance.privtrust.sensitive.api.multiProcess

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Pair
import com.bytedance.helios.sdk.SensitiveApiHook
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class ForMultiProcessTestInfo(private val context: Context) : SensitiveAPIModule(context) {
    /**
     * Set once in init from the application context, and used by both the hooked and the
     * reflective connection-info paths.
     */
    private val mWifiManager: WifiManager

    init {
        mWifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    // Each hooked call goes through the Helios sensitive-API hook, which may replace the result.
    private fun hookedGetBSSID(info: WifiInfo): String? {
        SensitiveApiHook.beforeInvoke(101100)
        val pair: Pair<*, *> = SensitiveApiHook.intercept(info, arrayOf<Any?>(), 101100, "java.lang.String", false, null)
        // The cast throws if intercept does not put a Boolean first. When it is true, the second
        // element replaces the result, and the real getter and afterInvoke are both skipped.
        if (pair.first as Boolean) {
            return pair.second as String?
        }
        // Reached only when the hook declined to intercept, so afterInvoke sees only values the
        // platform actually returned.
        val bssid = info.bssid
        SensitiveApiHook.afterInvoke(
            bssid, info, arrayOf<Any?>(), 101100,
            "com_bytedance_privtrust_sensitive_api_multiProcess_ForMultiProcessTestInfo_android_net_wifi_WifiInfo_getBSSID(Landroid/net/wifi/WifiInfo;)Ljava/lang/String;"
        )
        return bssid
    }

    private fun hookedGetSSID(info: WifiInfo): String? {
        SensitiveApiHook.beforeInvoke(101000)
        val pair: Pair<*, *> = SensitiveApiHook.intercept(info, arrayOf<Any?>(), 101000, "java.lang.String", false, null)
        if (pair.first as Boolean) {
            return pair.second as String?
        }
        val ssid = info.ssid
        SensitiveApiHook.afterInvoke(
            ssid, info, arrayOf<Any?>(), 101000,
            "com_bytedance_privtrust_sensitive_api_multiProcess_ForMultiProcessTestInfo_android_net_wifi_WifiInfo_getSSID(Landroid/net/wifi/WifiInfo;)Ljava/lang/String;"
        )
        return ssid
    }

    private fun hookedGetConnectionInfo(manager: WifiManager): WifiInfo? {
        SensitiveApiHook.beforeInvoke(102301)
        val pair: Pair<*, *> = SensitiveApiHook.intercept(manager, arrayOf<Any?>(), 102301, "android.net.wifi.WifiInfo", false, null)
        if (pair.first as Boolean) {
            return pair.second as WifiInfo?
        }
        val connectionInfo = manager.connectionInfo
        SensitiveApiHook.afterInvoke(
            connectionInfo, manager, arrayOf<Any?>(), 102301,
            "com_bytedance_privtrust_sensitive_api_multiProcess_ForMultiProcessTestInfo_android_net_wifi_WifiManager_getConnectionInfo(Landroid/net/wifi/WifiManager;)Landroid/net/wifi/WifiInfo;"
        )
        return connectionInfo
    }

    /**
     * The receiver and the argument array are packed together as a two-element array for the hook,
     * while the spread passes the individual arguments to Method.invoke. An exception thrown by
     * the invoked method propagates out of invoke, so afterReflectInvoke is not called for that
     * call.
     */
    private fun invokeReflective(method: Method, receiver: Any?, args: Array<Any?>): Any? {
        SensitiveApiHook.beforeInvoke(110000)
        val pair: Pair<*, *> = SensitiveApiHook.intercept(
            method, arrayOf<Any?>(receiver, args), 110000, "java.lang.Object", true,
            "com_bytedance_privtrust_sensitive_api_multiProcess_ForMultiProcessTestInfo_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
        )
        if (pair.first as Boolean) {
            return pair.second
        }
        val result = method.invoke(receiver, *args)
        SensitiveApiHook.afterReflectInvoke(
            result, method, arrayOf<Any?>(receiver, args),
            "com_bytedance_privtrust_sensitive_api_multiProcess_ForMultiProcessTestInfo_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
        )
        return result
    }

    @SensitiveAPIAnnotation(
        apiID = 101100,
        invokType = 1,
        methodVal = "bssid",
        moduleVal = "android.net.wifi.WifiInfo"
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getBSSID(byReflect: Boolean = false): String? {
        // The same flag chooses how the WifiInfo is fetched, so in reflective mode both the
        // connection lookup and the field read go through invokeReflective.
        val wifiInfo = getWifiConnectionInfo(byReflect)
        return if (byReflect) {
            val methodBSSID: Method
            methodBSSID = WifiInfo::class.java.getMethod("getBSSID")
            // The nullable cast lets a null BSSID, or a null value supplied by the hook, pass
            // through to the caller.
            invokeReflective(methodBSSID, wifiInfo, arrayOf()) as String?
        } else {
            return hookedGetBSSID(wifiInfo)
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 101000,
        invokType = 1,
        methodVal = "ssid",
        moduleVal = "android.net.wifi.WifiInfo"
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getSSID(byReflect: Boolean = false): String? {
        val wifiInfo = getWifiConnectionInfo(byReflect)
        return if (byReflect) {
            val methodSSID: Method
            methodSSID = WifiInfo::class.java.getMethod("getSSID")
            invokeReflective(methodSSID, wifiInfo, arrayOf()) as String?
        } else {
            return hookedGetSSID(wifiInfo)
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 102301,
        invokType = 1,
        methodVal = "connectionInfo",
        moduleVal = "android.net.wifi.WifiManager"
    )
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getWifiConnectionInfo(byReflect: Boolean = false): WifiInfo {
        return if (byReflect) {
            val methodInfo: Method
            methodInfo = WifiManager::class.java.getMethod("getConnectionInfo")
            // The non-null cast throws if the reflective call or the hook returns null.
            invokeReflective(methodInfo, mWifiManager, arrayOf()) as WifiInfo
        } else {
            hookedGetConnectionInfo(mWifiManager)!!
        }
    }
}
