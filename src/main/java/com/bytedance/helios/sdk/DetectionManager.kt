package com.bytedance.helios.sdk

import com.bytedance.helios.sdk.detector.ActionDetector
import com.bytedance.helios.sdk.detector.ApiConfig
import com.bytedance.helios.sdk.detector.ContentProviderAction
import com.bytedance.helios.sdk.detector.LocationAction
import com.bytedance.helios.sdk.detector.ResourceActionDetector

/**
 * The api table: api ids come in blocks of 100 per resource (1000xx location, 1001xx camera, ...);
 * each block has a detector that holds one ApiConfig per id it has seen.
 */
object DetectionManager {
    private const val FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
    private const val COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
    private const val PHONE_STATE = "android.permission.READ_PHONE_STATE"
    private const val CAMERA = "android.permission.CAMERA"
    private const val RECORD_AUDIO = "android.permission.RECORD_AUDIO"
    private const val WIFI_STATE = "android.permission.ACCESS_WIFI_STATE"

    private class Resource(val name: String, val id: String, val permissions: Array<String> = arrayOf(), val anyOf: Boolean = false)

    private val location = Resource("Location", "location", arrayOf(FINE_LOCATION, COARSE_LOCATION), true)
    private val camera = Resource("Camera", "camera", arrayOf(CAMERA))
    private val microphone = Resource("Microphone", "microphone", arrayOf(RECORD_AUDIO))
    private val wifi = Resource("Wifi", "wifi", arrayOf(WIFI_STATE))
    private val phone = Resource("DeviceInfo", "device_info", arrayOf(PHONE_STATE))

    /** Resource of each block (id / 100). */
    private val blocks: Map<Int, Resource> = mapOf(
        1000 to location, 1001 to camera, 1002 to camera, 1003 to camera,
        1004 to microphone, 1005 to microphone, 1006 to Resource("ContentObserver", "content_observer"),
        1007 to Resource("Sensor", "sensor"), 1008 to camera,
        1009 to Resource("CellInfo", "cell_info", arrayOf(FINE_LOCATION, COARSE_LOCATION), true),
        1010 to wifi, 1011 to wifi, 1012 to phone, 1013 to Resource("AppList", "app_list"),
        1014 to phone, 1015 to phone, 1016 to phone, 1017 to Resource("MacAddress", "mac_address"),
        1018 to Resource("Clipboard", "clipboard"), 1019 to phone, 1020 to phone,
        1021 to Resource("ScreenRecord", "screen_record"), 1022 to wifi, 1023 to wifi,
        1024 to Resource("IpAddress", "ip_address"),
        1025 to Resource("Account", "account", arrayOf("android.permission.GET_ACCOUNTS")),
        1026 to Resource("Permission", "permission"), 1028 to Resource("Bookmark", "bookmark"),
        1029 to Resource("Runtime", "runtime"), 1100 to Resource("Reflection", "reflection"),
        2100 to Resource("StartActivity", "start_activity"), 2200 to Resource("StartService", "start_service"),
        2300 to Resource("Broadcast", "broadcast"), 2400 to Resource("ContentProvider", "content_provider"),
        5000 to Resource("CustomAnchor", "custom_anchor")
    )
    private val unknown = Resource("Unknown", "unknown")

    private val detectors = HashMap<Int, ActionDetector>()

    private fun blockOf(apiId: Int): Int = apiId / 100

    @JvmStatic
    @Synchronized
    fun getActionDetector(apiId: Int): ActionDetector {
        val block = blockOf(apiId)
        val detector = detectors.getOrPut(block) {
            when {
                LocationAction.getActionIds().contains(apiId) || block == 1000 -> LocationAction
                block == 2400 -> ContentProviderAction
                else -> ResourceActionDetector(intArrayOf())
            }
        }
        if (detector.getApiConfig(apiId) == null) {
            val resource = blocks[block] ?: unknown
            detector.addConfig(
                apiId,
                ApiConfig(apiId, resource.name, resource.id, resource.permissions, if (resource.anyOf) 1 else 0, null)
            )
        }
        return detector
    }

    /** The config of a known api id, or null for an id outside the table. */
    @JvmStatic
    fun getApiConfig(apiId: Int): ApiConfig? =
        if (blocks.containsKey(blockOf(apiId))) getActionDetector(apiId).getApiConfig(apiId) else null
}
