/*
 * Keeps a persisted list of Android and Java API configs and a log of recorded calls, and checks
 * each hooked call against them. On first access the object loads both lists from a Keva repo as
 * Gson JSON, adds any seed entry missing from the stored configs, and resets the counts and events
 * of stored seed entries flagged for reset. After init registers the pre-invoke listener, each
 * hooked call goes through handleCall to handleApi. handleApi either reports interception or
 * counts the call, saves both lists and may show a toast on the main thread.
 */
package com.bytedance.privtrust.sensitive.api.testTool.data

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.keva.Keva
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * 数据管理器
 */
object DataManager {

    /**
     * Repo name and the two keys under which the config list and the event list are stored as JSON
     * arrays.
     */
    private const val REPO_NAME = "PrivacyCheckerLancetRepoName"
    private const val KEY_CONFIG = "PrivacyCheckerLancetKeyApiConfig"
    private const val KEY_EVENT = "PrivacyCheckerLancetKeyApiEvent"

    /**
     * 种子数据
     */
    private val seeds: MutableList<ApiConfig> = mutableListOf(

        ApiConfig(
            "android.telephony.TelephonyManager", "getLine1Number"
        ),

        ApiConfig(
            "android.os.Build", "getSerial"
        ),

        ApiConfig(
            "android.telephony.SubscriptionInfo", "getIccId"
        ),

        ApiConfig(
            "android.net.wifi.WifiInfo", "getSSID"
        ),

        ApiConfig(
            "android.net.wifi.WifiInfo", "getBSSID"
        ),

        ApiConfig(
            "android.net.wifi.WifiInfo", "getMacAddress"
        ),

        ApiConfig(
            "android.net.wifi.WifiManager", "getConnectionInfo"
        ),

        ApiConfig(
            "android.net.wifi.WifiManager", "getConfiguredNetworks"
        ),

        ApiConfig(
            "android.net.wifi.WifiManager", "getScanResults"
        ),

        ApiConfig(
            "android.net.wifi.WifiManager", "startLocalOnlyHotspot"
        ),

        ApiConfig(
            "java.net.NetworkInterface", "getHardwareAddress"
        ),

        ApiConfig(
            "java.net.NetworkInterface", "getNetworkInterfaces"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getSimSerialNumber"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getSubscriberId"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getDeviceId"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getMeid"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getNai"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "enableLocationUpdates"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "disableLocationUpdates"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getDataNetworkType"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getVoiceNetworkType"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getUiccCardsInfo"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getGroupIdLevel1"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getImei"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getCellLocation"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getAllCellInfo"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "requestCellInfoUpdate"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getNeighboringCellInfo"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "listen"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getServiceState"
        ),

        ApiConfig(
            "android.telephony.TelephonyManager", "getDeviceSoftwareVersion"
        ),

        ApiConfig(
            "android.location.LocationManager", "isLocationEnabled"
        ),

        ApiConfig(
            "android.location.LocationManager", "isProviderEnabled"
        ),

        ApiConfig(
            "android.location.LocationManager", "getAllProviders"
        ),

        ApiConfig(
            "android.location.LocationManager", "getProviders"
        ),

        ApiConfig(
            "android.location.LocationManager", "getProvider"
        ),

        ApiConfig(
            "android.location.LocationManager", "getBestProvider"
        ),

        ApiConfig(
            "android.location.LocationManager", "requestLocationUpdates"
        ),

        ApiConfig(
            "android.location.LocationManager", "requestSingleUpdate"
        ),

        ApiConfig(
            "android.location.LocationManager", "getLastKnownLocation"
        ),

        ApiConfig(
            "android.location.LocationManager", "getLastLocation"
        ),

        ApiConfig(
            "android.location.LocationManager", "injectLocation"
        ),

        ApiConfig(
            "android.location.LocationManager", "removeUpdates"
        ),

        ApiConfig(
            "android.app.Activity", "requestPermissions"
        )
    )

    /**
     * Both keva and gson must stay declared above the init block, because properties initialise in
     * text order and the block reads and writes through them.
     */
    private val keva = Keva.getRepo(REPO_NAME, 1)

    private val gson = Gson()

    /**
     * Stays null until init runs, so toastMessage shows nothing before that.
     */
    var application: Application? = null

    /**
     * Assigned once in the init block; the list itself is shared and grows in handleApi.
     */
    @JvmField
    val apiEvents: MutableList<ApiEvent>

    /**
     * Holds the stored entries plus any seed entries added at startup; lookups match on className
     * and methodName together.
     */
    @JvmField
    val apiConfigs: MutableList<ApiConfig>

    /**
     * Formats timestamps with millisecond precision in a fixed UTC+8 zone, whatever the device
     * zone is.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).apply {
        timeZone = TimeZone.getTimeZone("GMT+8:00")
    }

    /**
     * Bound to the main looper so that toasts requested from any thread are shown on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        val eventsJson = keva.getString(KEY_EVENT, "")
        // getString defaults to an empty string, so a blank value means nothing was stored or it
        // was cleared.
        apiEvents = if (eventsJson.isNullOrBlank().not()) {
            try {
                gson.fromJson(eventsJson, object : TypeToken<MutableList<ApiEvent>>() {}.type)
            } catch (e: JsonParseException) {
                // Unparseable JSON is wiped, so the next start begins from an empty list and does
                // not fail again.
                keva.storeString(KEY_EVENT, "")
                mutableListOf()
            }
        } else {
            mutableListOf()
        }

        val configsJson = keva.getString(KEY_CONFIG, "")
        apiConfigs = if (configsJson.isNullOrBlank().not()) {
            try {
                gson.fromJson(configsJson, object : TypeToken<MutableList<ApiConfig>>() {}.type)
            } catch (e: JsonParseException) {
                keva.storeString(KEY_CONFIG, "")
                mutableListOf()
            }
        } else {
            mutableListOf()
        }

        // Merge seeds into stored configs and reset counters where requested
        var isDirty = false
        var isApiEventDirty = false
        // Seed instances that are not yet stored are added as they are, so they keep their default
        // flags.
        seeds.forEach { seed ->
            val config = apiConfigs.find {
                seed.className == it.className && seed.methodName == it.methodName
            }
            if (config == null) {
                apiConfigs.add(seed)
                isDirty = true
            } else {
                // The reset flag on a stored entry zeroes its count and drops every logged event
                // with the same class and method.
                if (config.isResetTotalCount) {
                    config.totalCount = 0
                    apiEvents.removeAll(apiEvents.filter {
                        it.className == config.className && it.methodName == config.methodName
                    })
                    isApiEventDirty = true
                }
            }
        }
        // Only lists that changed are written back, which avoids a storage write on an ordinary
        // start.
        if (isDirty) {
            updateApiConfigs()
        }
        if (isApiEventDirty) {
            updateApiEvents()
        }
    }

    @JvmStatic
    @Synchronized
    fun handleApi(className: String, methodName: String) : Boolean {
        val config = apiConfigs.find {
            it.className == className && it.methodName == methodName
        }
        // Returns true only for a monitored entry flagged for interception. Unknown or unmonitored
        // APIs return false and are not counted.
        return if (config == null || config.isMonitor.not()) {
            false
        } else {
            // An intercepted call returns at once, so its count, event log and toast are all
            // skipped.
            if (config.isIntercept) {
                true
            } else {
                // The event stores the count after the increment. The third monitored call of an
                // API logs count 3.
                config.totalCount = config.totalCount + 1
                val log = ApiEvent(
                    className, methodName, config.totalCount,
                    StringWriter().apply {
                        PrintWriter(this).apply {
                            // Printing a fresh Throwable captures the current call chain as text,
                            // including the DataManager frames above the caller.
                            Throwable().printStackTrace(this)
                        }
                    }.toString()
                ).also {
                    apiEvents.add(it)
                }
                // Both whole lists are serialised again on every counted call, so the cost grows
                // with the number of logged events.
                updateApiConfigs()
                updateApiEvents()
                toastApi(config, log)
                false
            }
        }
    }

    /**
     * The listener returns the result of handleCall as its own. Only the class name, method name
     * and target are used.
     */
    private val preInvokeListener = HeliosApiHook.PreInvokeListener { _, className, methodName, target, _ ->
        handleCall(className, methodName, target)
    }

    /**
     * The woven call sites' pre-invoke step asks handleApi about each call, so a monitored call is
     * counted and an intercepted one is blocked.
     */
    @JvmStatic
    fun init(application: Application) {
        // The application must be set before any toast can be shown.
        DataManager.application = application
        HeliosApiHook.addPreInvokeListener(preInvokeListener)
        Log.d(DataManager::class.java.simpleName, "init")
    }

    /**
     * Finds the config of a woven call: from the Method of a reflective call, from the owner and
     * name that the hook read off the call site, else from the call-site wrapper on the stack,
     * whose name ends in "_<class, dots as underscores>_<method>".
     */
    @JvmStatic
    @Synchronized
    fun handleCall(className: String?, methodName: String?, target: Any?): Boolean {
        // The Method case covers reflective calls, where the hook target is the Method being
        // invoked. Only when both direct lookups miss are the stack frames scanned for a matching
        // wrapper name.
        val config = (if (target is Method) find(target.declaringClass.name, target.name) else find(className, methodName))
            ?: Throwable().stackTrace.firstNotNullOfOrNull { frame ->
                apiConfigs.find { frame.methodName.endsWith(callSiteSuffix(it)) }
            }
        // handleApi is looked up again by the matched entry's own names, so a stack-matched call
        // is counted under that entry.
        return config != null && handleApi(config.className, config.methodName)
    }

    private fun find(className: String?, methodName: String?) =
        apiConfigs.find { it.className == className && it.methodName == methodName }

    /**
     * For android.os.Build and getSerial the suffix is "_android_os_Build_getSerial".
     */
    private fun callSiteSuffix(config: ApiConfig) = "_" + config.className.replace('.', '_') + "_" + config.methodName

    /**
     * The toast text shows the count, method, class and captured stack, but only for entries with
     * the toast flag set.
     */
    private fun toastApi(config: ApiConfig, log: ApiEvent) {
        if (config.isToast) {
            ("次数 ${log.currentCount}\n" +
                    "方法 ${log.methodName}\n" +
                    "类型 ${log.className}\n\n" +
                    "堆栈\n${log.stackTrace}").also {
                        toastMessage(it)
                    }
        }
    }

    /**
     * The default argument saves the shared list. Passing another list replaces the stored configs
     * with that list.
     */
    @JvmStatic
    @Synchronized
    fun updateApiConfigs(
        apiConfigs: MutableList<ApiConfig> = DataManager.apiConfigs
    ) {
        keva.storeString(KEY_CONFIG, gson.toJson(apiConfigs))
    }

    @JvmStatic
    @Synchronized
    fun updateApiEvents(apiEvents: MutableList<ApiEvent> = DataManager.apiEvents) {
        keva.storeString(KEY_EVENT, gson.toJson(apiEvents))
    }

    /**
     * Null or blank messages are ignored, and nothing is shown while application is null.
     */
    fun toastMessage(message: String?) {
        if (message.isNullOrBlank().not()) {
            application?.let {
                // Posting defers the toast to the main thread, so callers on background threads do
                // not touch UI code directly.
                handler.post {
                    Toast.makeText(
                        it,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
