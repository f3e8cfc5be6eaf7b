/*
 * Answers permission-status queries for events 102607 to 102610 with a result adjusted by scene.
 * preInvoke reads PrivacyEvent and ApiCallInfo under the read lock, takes the permission from the
 * first call parameter and the scene from the cert token, then checks the real system grant. For
 * 102609 and 102610 it only overrides the result when the system grants the permission but the
 * scene store holds -1. For 102607 and 102608 it always stores a result and reports both the
 * system value and the scene value.
 */
package com.bytedance.timon.permission_keeper.timon_system

import android.content.pm.PackageManager

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.scene_store.SceneStore
import com.bytedance.timon.permission_keeper.utils.PermissionEventReporter
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TimonIgnoreApiCall

@ComponentDeps(required = [PrivacyEvent::class])
class PermissionStatusSystem: TimonSystem {
    override fun name(): String {
        return NAME
    }

    companion object {
        const val NAME = "PermissionStatus"
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        return super.postInvoke(entity)
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        val readLock = entity.lock.readLock()
        readLock.lock()
        val privacyEvent = try {
            // The casts are non-null, so a missing component throws here instead of giving null.
            // PrivacyEvent is declared as required by @ComponentDeps.
            entity.components[PrivacyEvent::class] as PrivacyEvent
        } finally {
            readLock.unlock()
        }
        val readLock2 = entity.lock.readLock()
        readLock2.lock()
        val apiCallInfo = try {
            entity.components[ApiCallInfo::class] as ApiCallInfo
        } finally {
            readLock2.unlock()
        }

        if (privacyEvent.eventId != 102607
                && privacyEvent.eventId != 102608
                && privacyEvent.eventId != 102609
                && privacyEvent.eventId != 102610) {
            // Any other event returns false before the permission is looked up.
            return false
        }

        val certToken = privacyEvent.bpeaInfo?.certToken
        if (certToken == "PermissionIgnore") {
            return false
        }
        // The first parameter must be a String permission name, and an application context must
        // exist; otherwise the method returns false.
        val permission = apiCallInfo.parameters?.first() as? String ?: return false
        val context = TMEnv.application ?: return false
        val scene = PermissionKeeperUtil.getCertScene(certToken)
        val checkRst = TimonIgnoreApiCall.checkSelfPermission(context, permission)
        // For these events it only blocks the call: it stores ApiCallResult(true, true, false)
        // when the system grants, the scene is known and the scene status is -1. In every case it
        // returns true without reporting.
        if (privacyEvent.eventId == 102609
            || privacyEvent.eventId == 102610) {
            // 只进行拦截，不进行 doublecheck 和上报
            if (checkRst == PackageManager.PERMISSION_GRANTED) {
                // 针对 compat 权限
                if (scene != null) {
                    val sceneRst = SceneStore.checkScenePermission(scene, permission)
                    if (sceneRst == -1) {
                        entity.assignComponent(ApiCallResult(true, true, false))
                    }
                }
            }
            return true
        }
        // Derived status: system denied (-1) stays -1. System granted (0) with scene status -1
        // gives -1. Granted with no scene keeps 0.
        var sceneRst = checkRst
        if (checkRst == PackageManager.PERMISSION_GRANTED) {
            // 只有是拿到通过权限时才生效
            if (scene != null) {
                sceneRst = SceneStore.checkScenePermission(scene, permission)
            }
        }
        // Unlike 102609 and 102610, a result is always assigned here, even when it equals the
        // system value.
        entity.assignComponent(ApiCallResult(true, sceneRst, false))

        // Reports both values so that a scene override can be told apart from a real denial; a
        // null scene or token is sent as an empty string.
        PermissionEventReporter.reportPermissionCheck(
                api = privacyEvent.eventId,
                permissionName = permission,
                permissionStatusSystem = checkRst,
                permissionStatusApp = sceneRst,
                sceneId = scene ?: "",
                token = certToken ?: "",
                currentPage = PermissionKeeperManager.pageGetter()
        )

        return true
    }
}
