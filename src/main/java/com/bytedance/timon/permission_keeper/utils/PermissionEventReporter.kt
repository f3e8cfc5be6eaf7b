/*
 * Builds JSON payloads for three permission events: permission checks, permission-manager actions
 * and permission dialog requests. Each report method fills a JSONObject on the caller's thread. It
 * then passes the object to TMDataCollector.reportAppLog, with the matching event name, inside
 * TMThreadUtils.async. The TYPE_ and ACTION_ constants are string values for the type and action
 * fields.
 */
package com.bytedance.timon.permission_keeper.utils

import com.bytedance.timonbase.report.TMDataCollector
import com.bytedance.timonbase.utils.TMThreadUtils

import org.json.JSONObject

object PermissionEventReporter {

    /**
     * Event names, one for each report method below.
     */
    const val EVENT_PERMISSION_CHECK = "timon_permission_check"
    const val EVENT_PERMISSION_MANAGER = "timon_permission_manager"
    const val EVENT_PERMISSION_REQUEST = "timon_permission_dialog"
    const val TYPE_SYSTEM = "system"
    const val TYPE_APP_SCENE = "app_scene"
    const val ACTION_SHOW = "show"
    const val ACTION_GRANTED = "granted"
    const val ACTION_DENIED = "denied"
    const val ACTION_TOGGLE = "toggle"

    /**
     * Sends the system and app permission statuses as separate integer fields.
     */
    fun reportPermissionCheck(
        api: Int,
        permissionName: String,
        permissionStatusSystem: Int,
        permissionStatusApp: Int,
        sceneId: String,
        token: String,
        currentPage: String
    ) {
        val jsonObject = JSONObject().apply {
            put("api_id", api)
            put("token", token)
            put("current_page", currentPage)
            put("scene", sceneId)
            put("permission", permissionName)
            put("permission_status_system", permissionStatusSystem)
            put("permission_status_app", permissionStatusApp)
        }
        // The object is complete before the async hop, so the background task only sends it.
        TMThreadUtils.async {
            TMDataCollector.reportAppLog(EVENT_PERMISSION_CHECK, jsonObject, true)
        }
    }

    fun reportPermissionManage(
        action: String,
        permission: String,
        sceneId: String,
        isEnabled: Boolean = false
    ) {
        val jsonObject = JSONObject().apply {
            put("action", action)
            put("permission", permission)
            put("scene", sceneId)
            // The Boolean becomes 1 or 0; because the default is false, calls that omit it still
            // send 0.
            put("toggle_switch_to", if (isEnabled) 1 else 0)
        }
        TMThreadUtils.async {
            TMDataCollector.reportAppLog(EVENT_PERMISSION_MANAGER, jsonObject, true)
        }
    }

    fun reportPermissionRequest(
        api: Int,
        permissions: Array<out String>?,
        token: String,
        sceneId: String,
        currentPage: String,
        type: String,
        action: String
    ) {
        val jsonObject = JSONObject().apply {
            put("api_id", api)
            // The array is rendered with contentToString, so arrayOf("a", "b") gives "[a, b]"; a
            // null array becomes an empty string.
            put("permissions", (permissions?.contentToString() ?: ""))
            put("token", token)
            put("current_page", currentPage)
            put("scene", sceneId)
            put("type", type)
            put("action", action)
        }
        TMThreadUtils.async {
            TMDataCollector.reportAppLog(EVENT_PERMISSION_REQUEST, jsonObject, true)
        }
    }
}
