/*
 * Intercepts permission-request calls in the privacy pipeline and sends them to
 * PermissionRequester, which handles hints. preInvoke does nothing while
 * PermissionKeeperManager.permissionHintSwitch is off. It reads the entity's PrivacyEvent and
 * ApiCallInfo components, each under a short hold of the entity's read lock. For event 102600 from
 * an Activity, or 102601 from a Fragment, whose permissions
 * PermissionKeeperUtil.permissionsHaveHint accepts, it starts the request itself, puts a
 * successful ApiCallResult and an InterceptedCallMarker on the entity, and returns false. It also
 * returns false for the "PermissionIgnore" cert token. Every other path, including exceptions,
 * returns true, and postInvoke always returns true.
 */
package com.bytedance.timon.permission_keeper.timon_system

import com.bytedance.timon.pipeline.InterceptedCallMarker

import android.app.Activity
import android.app.Fragment

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.permissionscontainer.PermissionRequester
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

class PermissionKeeperSystem : TimonSystem {

    override fun name(): String {
        return NAME
    }

    companion object {
        const val REQUEST_CODE_KEY = "request_code"
        const val PERMISSIONS_KEY = "extra_parameter_permissions"
        const val NAME = "ScenePermissionSystem"
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        if (!PermissionKeeperManager.permissionHintSwitch) {
            return true
        }
        try {
            // The lock is held only for the map lookup; the finally block releases it even if the
            // lookup throws.
            val readLock = entity.lock.readLock()
            readLock.lock()
            val privacyEvent = try {
                entity.components[PrivacyEvent::class] as? PrivacyEvent
            } finally {
                readLock.unlock()
            }
            privacyEvent ?: return true
            // Null when the event has no bpeaInfo; it is passed to the requester unchanged.
            val certToken = privacyEvent.bpeaInfo?.certToken

            if (certToken == "PermissionIgnore") {
                return false
            }
            when (privacyEvent.eventId){
                102600 -> {
                    val readLock = entity.lock.readLock()
                    readLock.lock()
                    val apiCallInfo = try {
                        entity.components[ApiCallInfo::class] as? ApiCallInfo
                    } finally {
                        readLock.unlock()
                    }
                    // Only an Activity receiver is handled. Any other receiver leaves the when
                    // block and reaches the final return true.
                    if (apiCallInfo != null && apiCallInfo.thisOrClass is Activity) {
                        var permissions = listOf<String>()
                        // The sentinel stays when there are fewer than two parameters or the casts
                        // fail. Permissions are assigned before the request code, so if data[1] is
                        // not an Int the permissions are kept, the code stays -1000000, and
                        // runCatching swallows the cast exception.
                        var requestCode = -1000000
                        runCatching {
                            val data = apiCallInfo.parameters
                            if (data != null && data.size > 1) {
                                permissions = (data[0] as Array<String>).toList()
                                requestCode = data[1] as Int
                            }
                        }
                        val permissionsArray = permissions.toTypedArray()
                        // Without hints the call goes ahead untouched after the list is logged.
                        // For example, ["a","b"] logs "...permission : a,b,".
                        if (!PermissionKeeperUtil.permissionsHaveHint(permissionsArray)) {
                            var message = "permissions don't have hint,permission : "
                            permissionsArray.forEach { permission ->
                                message += "$permission,"
                            }
                            PermissionKeeperUtil.i(message, null)
                            return true
                        }
                        var message = "102600,startRequestPermission,"
                        permissionsArray.forEach { permission ->
                            message += "$permission,"
                        }
                        PermissionKeeperUtil.i(message, null)
                        // A new requester is created for each call and receives the receiver
                        // activity, the request code, the token and the event id.
                        PermissionRequester().requestPermission(permissionsArray, requestCode, certToken, apiCallInfo.thisOrClass as Activity, privacyEvent.eventId)
                        // The call's result is recorded as successful with no value, and the
                        // marker flags the entity as intercepted.
                        entity.assignComponent(ApiCallResult(true, null))
                        entity.assignComponent(InterceptedCallMarker())
                        return false
                    }
                }
                102601 -> {
                    val readLock = entity.lock.readLock()
                    readLock.lock()
                    val apiCallInfo = try {
                        entity.components[ApiCallInfo::class] as? ApiCallInfo
                    } finally {
                        readLock.unlock()
                    }
                    // Same flow as 102600, but only for an android.app.Fragment receiver.
                    if (apiCallInfo != null && apiCallInfo.thisOrClass is Fragment) {
                        var permissions = listOf<String>()
                        var requestCode = -1000000
                        runCatching {
                            val data = apiCallInfo.parameters
                            if (data != null && data.size > 1) {
                                permissions = (data[0] as Array<String>).toList()
                                requestCode = data[1] as Int
                            }
                        }
                        val permissionsArray = permissions.toTypedArray()
                        if (!PermissionKeeperUtil.permissionsHaveHint(permissionsArray)) {
                            var message = "permissions don't have hint,permission : "
                            permissionsArray.forEach { permission ->
                                message += "$permission,"
                            }
                            PermissionKeeperUtil.i(message, null)
                            return true
                        }
                        var message = "102601,startRequestPermission,"
                        permissionsArray.forEach { permission ->
                            message += "$permission,"
                        }
                        PermissionKeeperUtil.i(message, null)
                        PermissionRequester().requestPermission(permissionsArray, requestCode, certToken, apiCallInfo.thisOrClass as Fragment, privacyEvent.eventId)
                        entity.assignComponent(ApiCallResult(true, null))
                        entity.assignComponent(InterceptedCallMarker())
                        return false
                    }
                }
                else -> {
                    return true
                }
            }
        } catch (e : Exception) {

        }
        // Reached when the matched event has the wrong receiver type, or after any exception from
        // the steps above is caught and ignored.
        return true
    }


    /**
     * No work after the call; it always returns true.
     */
    override fun postInvoke(entity: TimonEntity): Boolean {
        return true
    }
}
