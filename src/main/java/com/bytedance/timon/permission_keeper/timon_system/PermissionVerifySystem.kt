/*
 * Checks, before a privacy-sensitive API call runs, whether the permissions tied to its event are
 * granted both by the system and for the current app scene. When they are not, it records details
 * in the entity's ApmParams and may stop the call with a prepared result. preInvoke looks up the
 * ApiProcessor for the event id, then calls checkPermission, then report, and finally picks a
 * result. System permission checks are cached in a companion map that all instances share and that
 * is cleared whenever the app goes to background.
 */
package com.bytedance.timon.permission_keeper.timon_system

import android.content.pm.PackageManager
import android.os.Build
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.permission_keeper.IPermissionKeeperBusinessService
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.scene_store.SceneStore
import com.bytedance.timon.permission_keeper.utils.ApiProcessor
import com.bytedance.timon.permission_keeper.utils.ApiWithPermission
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil
import com.bytedance.timon.permission_keeper.utils.PermissionMode
import com.bytedance.timon.permission_keeper.utils.ReturnType
import com.bytedance.timon.pipeline.ApmParams
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TimonIgnoreApiCall
import com.bytedance.timonbase.scene.ScenesDetector
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.read
import com.bytedance.timonbase.service.TimonServiceLocator

/**
 * Both required components are read from the entity: PrivacyEvent in preInvoke and ApmParams in
 * report.
 */
@ComponentDeps(required = [PrivacyEvent::class, ApmParams::class])
class PermissionVerifySystem: TimonSystem {

    companion object {
        private const val NAME = "PermissionVerifySystem"
        /**
         * Maps a permission name to its checkSelfPermission result. It lives in the companion, so
         * every instance shares it, and ConcurrentHashMap lets pipeline threads read and fill it
         * at the same time.
         */
        private var systemPermissionStatusCache = ConcurrentHashMap<String, Int>()
        fun clearCache() {
            systemPermissionStatusCache.clear()
        }

        /**
         * Writes the denied call's permissions, mode, scene and per-permission statuses into
         * ApmParams. Each status list is joined in permission order, so position n in each list
         * belongs to the same permission.
         */
        private fun report(entity: TimonEntity, processors: ApiProcessor, appScene: String?, isFused: Boolean) {
            entity.lock.read { entity.get<ApmParams>() }.let { params ->
                params.put("permissions", processors.permissions.joinToString())
                params.put("permission_mode", processors.mode.value)
                params.put("app_scene", appScene)

                // Skipped when no record exists for a permission in this scene
                runCatching {
                    params.put("app_permission_status", processors.permissions.map { permission ->
                        val status = TimonServiceLocator.getInstance()
                            .getService(IPermissionKeeperBusinessService::class.java)
                            .permissionStatus
                            .first { it.permission == permission && it.sceneId == appScene }
                        status.status
                    }.joinToString(","))
                }
                // Queried fresh rather than from the cache; an entry is null when no application
                // is set.
                params.put("system_permission_status", processors.permissions.map { permission ->
                    TMEnv.application?.let { TimonIgnoreApiCall.checkSelfPermission(it, permission) }
                }.joinToString(","))
                params.put("api_permission_verify_fused", if (isFused) 1 else 0)
            }
        }
    }

    /**
     * Once the app moves to background the cache is emptied, so the next check after that asks the
     * system again.
     */
    init {
        ScenesDetector.appBackgroundReferee?.addStatusChangeListener { isBackground ->
            if (isBackground) {
                clearCache()
            }
        }
    }

    override fun name(): String = NAME

    /**
     * Returning true lets the call proceed. Events with no registered processor and checks that
     * pass return true untouched. A failed check is always reported, but the call is stopped with
     * a result only when fuseUnauthorizedEnable is on.
     */
    override fun preInvoke(entity: TimonEntity): Boolean {
        val fuseUnauthorizedEnable = PermissionKeeperManager.configs?.fuseUnauthorizedEnable ?: false
        val event = entity.lock.read { entity.get<PrivacyEvent>() }
        ApiWithPermission.INSTANCE.apiProcessors[event.eventId]?.let { processors ->
            checkPermission(event, processors).let {
                if (!it.second) {
                    report(
                        entity,
                        processors,
                        appScene = it.first,
                        fuseUnauthorizedEnable
                    )
                    if (fuseUnauthorizedEnable) {
                        // Event-specific results take precedence over the processor's default
                        when (event.eventId) {
                            // For this id preInvoke returns false at every SDK level, but a false
                            // result is assigned only on R and below.
                            100008 -> {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                                    entity.assignComponent(ApiCallResult(true, false))
                                }
                                return false
                            }
                            // Above Q neither branch returns, so control falls through to the
                            // default return type below.
                            102303 -> {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    entity.assignComponent(ApiCallResult(true, null))
                                    return false
                                }
                            }
                            // The call's own first parameter is handed back as its result.
                            100048 -> {
                                val permission =
                                    entity.lock.read { entity.get<ApiCallInfo>() }.parameters?.get(0)
                                entity.assignComponent(ApiCallResult(true, permission))
                                return false
                            }
                            // A null result is set here only below Q; from Q on, the default
                            // return type decides.
                            240017, 240018, 240019 -> {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    entity.assignComponent(ApiCallResult(true, null))
                                    return false
                                }
                            }
                            else -> {}
                        }
                        // Any other default return type leaves both whens without returning, so
                        // preInvoke returns true and the call runs even though the check failed.
                        when (processors.defaultReturnType) {
                            ReturnType.NULL -> {
                                entity.assignComponent(ApiCallResult(true, null))
                                return false
                            }
                            ReturnType.EMPTY_ARRAY -> {
                                entity.assignComponent(ApiCallResult(true, arrayListOf<Any>()))
                                return false
                            }
                            ReturnType.FALSE -> {
                                entity.assignComponent(ApiCallResult(true, false))
                                return false
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Returns the scene from the event's cert token (empty when there is none), paired with the
     * verdict. Example: with permissions [A, B], where A is granted by both the system and the
     * scene and B is denied by the scene, ALL_OF stops at B and gives false, while ANY_OF stops at
     * A and gives true. An empty permission list gives true for ALL_OF and false for ANY_OF.
     */
    private fun checkPermission(event: PrivacyEvent, processors: ApiProcessor): Pair<String, Boolean> {
        val certScene = PermissionKeeperUtil.getCertScene(event.bpeaInfo?.certToken) ?: ""
        if (processors.mode == PermissionMode.ALL_OF) {
            // ALL_OF, 只有全部用到的系统权限都被授予、且全部用到的应用场景权限都被授予时, 允许响应隐私事件
            for (permission in processors.permissions) {
                // A cached status is reused; a miss queries the system and stores the result.
                // TMEnv.application must be set here or the !! throws.
                val permissionStatus = if (systemPermissionStatusCache.isNotEmpty() && systemPermissionStatusCache.keys.contains(permission)) {
                    systemPermissionStatusCache[permission]
                        ?: TimonIgnoreApiCall.checkSelfPermission(TMEnv.application!!, permission)
                } else {
                    val sysPermission = TimonIgnoreApiCall.checkSelfPermission(TMEnv.application!!, permission)
                    systemPermissionStatusCache[permission] = sysPermission
                    sysPermission
                }
                // A system grant alone is not enough; SceneStore must also grant the permission
                // for certScene.
                if (permissionStatus != PackageManager.PERMISSION_GRANTED
                    || SceneStore.checkScenePermission(certScene, permission) != PackageManager.PERMISSION_GRANTED) {
                    return Pair(certScene, false) // any permission denied, fuse event
                }
            }
            return Pair(certScene, true)
        } else {
            // ANY_OF, 有一个或多个应用场景权限被授予时, 允许响应隐私事件
            for (permission in processors.permissions) {
                val permissionStatus = if (systemPermissionStatusCache.isNotEmpty() && systemPermissionStatusCache.keys.contains(permission)) {
                    systemPermissionStatusCache[permission]
                        ?: TimonIgnoreApiCall.checkSelfPermission(TMEnv.application!!, permission)
                } else {
                    val sysPermission = TimonIgnoreApiCall.checkSelfPermission(TMEnv.application!!, permission)
                    systemPermissionStatusCache[permission] = sysPermission
                    sysPermission
                }
                if (permissionStatus == PackageManager.PERMISSION_GRANTED
                    && SceneStore.checkScenePermission(certScene, permission) == PackageManager.PERMISSION_GRANTED) {
                    return Pair(certScene, true) // exist valid permission, allow event
                }
            }
        }
        return Pair(certScene, false)
    }
}
