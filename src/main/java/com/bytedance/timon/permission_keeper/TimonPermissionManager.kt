/*
 * Decides whether a permission counts as granted in two stages: first the OS grant, then a scene
 * rule from SceneStore. The scene rule is consulted only when the "permission_keeper" config
 * enables both the feature and scene checks.
 */
package com.bytedance.timon.permission_keeper

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.WorkerThread
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.scene_store.SceneStore
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil
import com.bytedance.timonbase.TMInjection
import com.bytedance.timonbase.TimonIgnoreApiCall
import com.bytedance.timonbase.config.TMConfigService

object TimonPermissionManager {

    @WorkerThread
    @JvmStatic
    @JvmOverloads
    fun hasPermission(context: Context, permission: String, sceneId: String? = null): Boolean {
        // If the OS denies the permission the method returns false at once, without reading
        // config.
        val permState =
            TimonIgnoreApiCall.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        if (!permState) {
            return false
        }

        val configJson = TMConfigService.getConfigJson("permission_keeper")
        // A parse failure yields null, which is handled the same as having no config.
        val config = runCatching {
            TMInjection.gson.fromJson(
                configJson,
                PermissionKeeperManager.Config::class.java
            )
        }.getOrNull()

        // no config or scene check disabled, can't enhance
        if (config == null || !config.enable || !config.sceneEnable) {
            return true
        }
        // Overwrites the configs shared with lifecycle init on each call that reaches this point.
        PermissionKeeperManager.configs = config

        // An explicit sceneId takes priority over the cert scene. If neither exists, the OS grant
        // decides and the result is true.
        val sceneId = sceneId ?: PermissionKeeperUtil.getCertScene(null) ?: return true
        // 0 means the scene grants the permission
        return SceneStore.checkScenePermission(sceneId, permission) == 0
    }

}
