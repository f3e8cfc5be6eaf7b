/*
 * Reads Wi-Fi and network identifiers (host address, configured networks, BSSID, MAC address,
 * SSID, scan results, connection info, IPv4 address) and can start a Wi-Fi scan. Each public
 * method takes a java flag that picks one of two paths. The direct path calls the platform API
 * through a private wrapper. The reflective path looks up the getter by name and calls it through
 * methodInvoke. Each wrapper first passes an id (equal to the method's apiID) to a_2.a and returns
 * its Pair's second value when the first is true; otherwise it calls the real API and hands the
 * result to a_2.a with a signature string.
 */
package com.bytedance.privtest.sensitive_api.networkInfo

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Pair

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

import java.lang.reflect.Method
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration
import java.util.Locale

/**
 * The permission-checking methods cast context to AppCompatActivity, so those two calls need an
 * activity context and throw ClassCastException with any other kind.
 */
class NetworkInfo(private val context: Context) : SensitiveAPIModule(context) {

    /**
     * Resolved once at construction and shared by every WifiManager call below, including the
     * reflective ones, so both paths query the same manager instance.
     */
    private val mWifiManager: WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @SensitiveAPIAnnotation(
        methodVal = "hostAddress",
        moduleVal = "java.net.InetAddress",
        invokType = 2,
        apiID = 102400
    )
    /**
     * When name is null, InetAddress.getByName resolves the loopback address. The reflective
     * branch calls Method.invoke directly instead of going through methodInvoke, so neither branch
     * passes through an a_2 wrapper.
     */
    fun getHostAddress(name: String? = null, java: Boolean = false): String? {
        if (!java) {
            return InetAddress.getByName(name).hostAddress
        }
        else {
            val clazz = InetAddress::class.java
            val javaMethod = clazz.getMethod("getHostAddress")
            val instance = InetAddress.getByName(name)
            return javaMethod.invoke(instance) as String?
        }
    }

    // The Helios hook is told about the call first and may supply the result instead.
    @Suppress("UNCHECKED_CAST")
    private fun wifiManagerGetConfiguredNetworks(x: WifiManager): List<WifiConfiguration>? {
        a_2.a(101001)
        val pair: Pair<*, *> = a_2.a(x, arrayOf<Any?>(), 101001, "java.util.List", false, null)
        // The cast requires the Pair's first value to be a Boolean and throws otherwise. When it
        // is true, the real getConfiguredNetworks call is skipped entirely.
        if (pair.first as Boolean) {
            return pair.second as List<WifiConfiguration>?
        }
        val configuredNetworks = x.configuredNetworks
        // Runs only after the real call returns. It receives the result, the receiver, the empty
        // argument array, the same id and a JVM-style signature string for this call site.
        a_2.a(configuredNetworks, x, arrayOf<Any?>(), 101001,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_android_net_wifi_WifiManager_getConfiguredNetworks(Landroid/net/wifi/WifiManager;)Ljava/util/List;")
        return configuredNetworks
    }

    @Suppress("DEPRECATION")
    @SensitiveAPIAnnotation(
        methodVal = "configuredNetworks",
        moduleVal = "android.net.wifi.WifiManager",
        invokType = 1,
        apiID = 101001
    )
    @SuppressLint("MissingPermission")
    fun getConfiguredNetworks(java: Boolean = false): Any? {
        // Both ACCESS_FINE_LOCATION and ACCESS_WIFI_STATE are passed to the check. A false result
        // returns null before any wrapper or reflective call runs.
        if (!Utils.checkPermission(
                context as AppCompatActivity,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE
                )
            )
        ) {
            return null
        }
        if (!java) {
            return wifiManagerGetConfiguredNetworks(mWifiManager)
        }
        else {
            val clazz = WifiManager::class.java
            val method = clazz.getMethod("getConfiguredNetworks")
            // An empty argument array is passed because getConfiguredNetworks takes no parameters.
            // The result is returned untyped as Any?.
            return methodInvoke(method, mWifiManager, arrayOf<Any?>())
        }
    }

    // mac
    private fun wifiInfoGetBssid(x: WifiInfo): String? {
        a_2.a(101100)
        val pair: Pair<*, *> = a_2.a(x, arrayOf<Any?>(), 101100, "java.lang.String", false, null)
        if (pair.first as Boolean) {
            return pair.second as String?
        }
        val bssid = x.bssid
        a_2.a(bssid, x, arrayOf<Any?>(), 101100,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_android_net_wifi_WifiInfo_getBSSID(Landroid/net/wifi/WifiInfo;)Ljava/lang/String;")
        return bssid
    }

    @SensitiveAPIAnnotation(
        methodVal = "bssid",
        moduleVal = "android.net.wifi.WifiInfo",
        invokType = 1,
        apiID = 101100
    )
    /**
     * The same java flag also picks how the WifiInfo is fetched, so the reflective mode uses
     * reflection for both the connection info and the BSSID read. getWifiConnectionInfo throws if
     * the info is null.
     */
    fun getBSSID(java: Boolean = false): String? {
        val wifiInfo = getWifiConnectionInfo(java)
        if (!java) {
            return wifiInfoGetBssid(wifiInfo)
        }
        else {
            val clazz = WifiInfo::class.java
            val method = clazz.getMethod("getBSSID")
            return methodInvoke(method, wifiInfo, arrayOf<Any?>()) as String?
        }
    }

    // mac
    private fun wifiInfoGetMacAddress(x: WifiInfo): String? {
        a_2.a(101700)
        val pair: Pair<*, *> = a_2.a(x, arrayOf<Any?>(), 101700, "java.lang.String", false, null)
        if (pair.first as Boolean) {
            return pair.second as String?
        }
        val macAddress = x.macAddress
        a_2.a(macAddress, x, arrayOf<Any?>(), 101700,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_android_net_wifi_WifiInfo_getMacAddress(Landroid/net/wifi/WifiInfo;)Ljava/lang/String;")
        return macAddress
    }

    @SensitiveAPIAnnotation(
        methodVal = "macAddress",
        moduleVal = "android.net.wifi.WifiInfo",
        invokType = 1,
        apiID = 101700
    )
    /**
     * Follows the same two-step flow as getBSSID, but reads getMacAddress from the WifiInfo
     * returned by getWifiConnectionInfo.
     */
    fun getMacAddressWifiInfo(java: Boolean = false): String? {
        val wifiConnectionInfo = getWifiConnectionInfo(java)
        if (!java) {
            return wifiInfoGetMacAddress(wifiConnectionInfo)
        }
        else {
            val clazz = WifiInfo::class.java
            val method = clazz.getMethod("getMacAddress")
            return methodInvoke(method, wifiConnectionInfo, arrayOf<Any?>()) as String?
        }
    }

    private fun networkInterfaceGetHardwareAddress(x: NetworkInterface): ByteArray? {
        a_2.a(101701)
        // The return type is given as "byte[]" here, where the other wrappers pass a class name
        // such as "java.lang.String".
        val pair: Pair<*, *> = a_2.a(x, arrayOf<Any?>(), 101701, "byte[]", false, null)
        if (pair.first as Boolean) {
            return pair.second as ByteArray?
        }
        val hardwareAddress = x.hardwareAddress
        a_2.a(hardwareAddress, x, arrayOf<Any?>(), 101701,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_java_net_NetworkInterface_getHardwareAddress(Ljava/net/NetworkInterface;)[B")
        return hardwareAddress
    }

    @SensitiveAPIAnnotation(
        methodVal = "hardwareAddress",
        moduleVal = "java.net.NetworkInterface",
        invokType = 1,
        apiID = 101701
    )
    /**
     * Interfaces are enumerated through the wrapper in both modes; only the hardware-address read
     * follows the java flag. Returns null when no interface is named wlan0 or when any exception
     * is thrown.
     */
    fun getMacAddressNetworkInterface(java: Boolean = false): String? {
        try {
            val all = networkInterfaceGetNetworkInterfaces()
            for (nif in all) {
                // Only an interface named wlan0, in any letter case, is formatted, and the method
                // returns at the first such match.
                if (nif.name.lowercase(Locale.ROOT) != "wlan0") continue
                val macBytes =
                    if (!java) {
                        // already try/catch
                        networkInterfaceGetHardwareAddress(nif)
                    }
                    else {
                        val clazz = NetworkInterface::class.java
                        val method = clazz.getMethod("getHardwareAddress")
                        // A null from the reflective call fails the non-null ByteArray cast. The
                        // exception is caught below, so the method still returns null.
                        methodInvoke(method, nif, arrayOf<Any?>()) as ByteArray
                    }
                macBytes ?: return null
                val res = StringBuilder()
                for (b in macBytes) {
                    // %02X formats a negative Byte as its unsigned value, so -1 becomes "FF". For
                    // example, the bytes 2, 0 and -85 build "02:00:AB:".
                    res.append(String.format("%02X:", b))
                }
                // Drops the trailing colon, so "02:00:AB:" becomes "02:00:AB". An empty address
                // array leaves the builder empty, and the method returns "".
                if (res.isNotEmpty()) {
                    res.deleteCharAt(res.length - 1)
                }
                return res.toString()
            }
        } catch (e: Exception) {
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    private fun networkInterfaceGetNetworkInterfaces(): Enumeration<NetworkInterface> {
        a_2.a(100016)
        // getNetworkInterfaces is static, so the NetworkInterface class object is passed where the
        // other wrappers pass the receiver instance.
        val pair: Pair<*, *> = a_2.a(NetworkInterface::class.java, arrayOf<Any?>(), 100016, "java.util.Enumeration", false, null)
        if (pair.first as Boolean) {
            return pair.second as Enumeration<NetworkInterface>
        }
        val networkInterfaces = NetworkInterface.getNetworkInterfaces()
        a_2.a(networkInterfaces, NetworkInterface::class.java, arrayOf<Any?>(), 100016,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_java_net_NetworkInterface_getNetworkInterfaces()Ljava/util/Enumeration;")
        return networkInterfaces
    }

    private fun wifiInfoGetSsid(x: WifiInfo): String? {
        a_2.a(101000)
        val pair: Pair<*, *> = a_2.a(x, arrayOf<Any?>(), 101000, "java.lang.String", false, null)
        if (pair.first as Boolean) {
            return pair.second as String?
        }
        val ssid = x.ssid
        a_2.a(ssid, x, arrayOf<Any?>(), 101000,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_android_net_wifi_WifiInfo_getSSID(Landroid/net/wifi/WifiInfo;)Ljava/lang/String;")
        return ssid
    }

    @SensitiveAPIAnnotation(
        methodVal = "ssid",
        moduleVal = "android.net.wifi.WifiInfo",
        invokType = 1,
        apiID = 101000
    )
    /**
     * Follows the same path as getBSSID, with the SSID read through wifiInfoGetSsid or a
     * reflective getSSID call.
     */
    fun getSSID(java: Boolean = false): String? {
        val wifiInfo = getWifiConnectionInfo(java)
        if (!java) {
            return wifiInfoGetSsid(wifiInfo)
        }
        else {
            val clazz = WifiInfo::class.java
            val method = clazz.getMethod("getSSID")
            return methodInvoke(method, wifiInfo, arrayOf<Any?>()) as String?
        }
    }


    @Suppress("UNCHECKED_CAST")
    private fun wifiManagerGetScanResults(x: WifiManager): List<ScanResult>? {
        a_2.a(102300)
        val pair: Pair<*, *> = a_2.a(x, arrayOf<Any?>(), 102300, "java.util.List", false, null)
        if (pair.first as Boolean) {
            return pair.second as List<ScanResult>?
        }
        val scanResults = x.scanResults
        a_2.a(scanResults, x, arrayOf<Any?>(), 102300,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_android_net_wifi_WifiManager_getScanResults(Landroid/net/wifi/WifiManager;)Ljava/util/List;")
        return scanResults
    }

    @Suppress("UNCHECKED_CAST")
    @SensitiveAPIAnnotation(
        methodVal = "scanResults",
        moduleVal = "android.net.wifi.WifiManager",
        invokType = 1,
        apiID = 102300
    )
    /**
     * The !! throws NullPointerException when the wrapper yields null. In reflective mode, the
     * cast to List<ScanResult> throws in the same case.
     */
    fun getScanResults(java: Boolean = false): List<ScanResult> {
        return if (!java)
            wifiManagerGetScanResults(mWifiManager)!!
        else {
            val clazz = WifiManager::class.java
            val method = clazz.getMethod("getScanResults")
            methodInvoke(method, mWifiManager, arrayOf<Any?>()) as List<ScanResult>
        }
    }


    private fun wifiManagerGetConnectionInfo(x: WifiManager): WifiInfo? {
        a_2.a(102301)
        val pair: Pair<*, *> = a_2.a(x, arrayOf<Any?>(), 102301, "android.net.wifi.WifiInfo", false, null)
        if (pair.first as Boolean) {
            return pair.second as WifiInfo?
        }
        val connectionInfo = x.connectionInfo
        a_2.a(connectionInfo, x, arrayOf<Any?>(), 102301,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_android_net_wifi_WifiManager_getConnectionInfo(Landroid/net/wifi/WifiManager;)Landroid/net/wifi/WifiInfo;")
        return connectionInfo
    }

    @SensitiveAPIAnnotation(
        methodVal = "connectionInfo",
        moduleVal = "android.net.wifi.WifiManager",
        invokType = 1,
        apiID = 102301
    )
    /**
     * Used by getBSSID, getMacAddressWifiInfo, getSSID and getIpAddress. Its non-null return type
     * means a null connection info throws here, in both modes, before those callers read any
     * field.
     */
    fun getWifiConnectionInfo(java: Boolean = false): WifiInfo {
        return if (!java)
            wifiManagerGetConnectionInfo(mWifiManager)!!
        else {
            val clazz = WifiManager::class.java
            val method = clazz.getMethod("getConnectionInfo")
            methodInvoke(method, mWifiManager, arrayOf<Any?>()) as WifiInfo
        }
    }


    // ipv4
    @SensitiveAPIAnnotation(
        methodVal = "ipAddress",
        moduleVal = "android.net.wifi.WifiInfo",
        invokType = 1,
        apiID = 102401
    )
    /**
     * No wrapper exists for this read. The direct branch reads ipAddress as a property, and the
     * reflective branch calls Method.invoke itself, so neither path goes through a_2 or
     * methodInvoke.
     */
    fun getIpAddress(java: Boolean = false): Int {
        val wifiInfo = getWifiConnectionInfo(java)
        if (!java)
            return wifiInfo.ipAddress
        else {
            val clazz = WifiInfo::class.java
            val method = clazz.getMethod("getIpAddress")
            return method.invoke(wifiInfo) as Int
        }
    }


    // scan
    @SensitiveAPIAnnotation(
        methodVal = "startScan",
        moduleVal = "android.net.wifi.WifiManager",
        invokType = 1,
        apiID = 102302
    )
    @SuppressLint("MissingPermission")
    fun startScan(java: Boolean = false): Any? {
        // Unlike getConfiguredNetworks, this check pairs ACCESS_FINE_LOCATION with
        // CHANGE_WIFI_STATE. Denial returns null; otherwise the Boolean from startScan is returned
        // as Any?.
        if (!Utils.checkPermission(
                context as AppCompatActivity,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE
                )
            )
        ) {
            return null
        }
        return if (!java)
            wifiManagerStartScan(mWifiManager)
        else {
            val clazz = WifiManager::class.java
            val method = clazz.getMethod("startScan")
            methodInvoke(method, mWifiManager, arrayOf<Any?>())
        }
    }

    private fun wifiManagerStartScan(x: WifiManager): Boolean {
        a_2.a(102302)
        // The type string "boolean" is a primitive name, and the Pair's second value must then be
        // a Boolean, or the cast fails.
        val pair: Pair<*, *> = a_2.a(x, arrayOf<Any?>(), 102302, "boolean", false, null)
        if (pair.first as Boolean) {
            return pair.second as Boolean
        }
        val startScan = x.startScan()
        a_2.a(startScan, x, arrayOf<Any?>(), 102302,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_android_net_wifi_WifiManager_startScan(Landroid/net/wifi/WifiManager;)Z")
        return startScan
    }

    // Reflective calls are reported to the Helios hook as well, which may supply the result instead.
    private fun methodInvoke(x: Method, obj: Any?, args: Array<out Any?>): Any? {
        a_2.a(110000)
        // The target object and the argument array are packed together as a two-element array.
        // Unlike the other wrappers, this call passes true and the signature string at this first
        // step.
        val pair: Pair<*, *> = a_2.a(x, arrayOf<Any?>(obj, args), 110000, "java.lang.Object", true,
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        if (pair.first as Boolean) {
            return pair.second
        }
        // The spread operator unpacks args into Method.invoke's varargs. For the parameterless
        // getters used here, the array is always empty.
        val result = x.invoke(obj, *args)
        // This after-call form passes no id, unlike the other wrappers, which pass 110000 or their
        // own id at this step.
        a_2.a(result, x, arrayOf<Any?>(obj, args),
            "com_bytedance_privtest_sensitive_api_networkInfo_NetworkInfo_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        return result
    }
}
