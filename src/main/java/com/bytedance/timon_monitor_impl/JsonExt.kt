package com.bytedance.timon_monitor_impl

import org.json.JSONObject

/** The map as a JSONObject; a value JSON cannot hold is written as its string, so this never throws. */
fun Map<String, Any?>.safetyToJsonObject(): JSONObject {
    val json = JSONObject()
    for ((key, value) in this) {
        try {
            json.put(key, JSONObject.wrap(value) ?: value?.toString())
        } catch (e: Exception) {
            json.put(key, value?.toString())
        }
    }
    return json
}
