package com.bytedance.timon.permission_keeper

import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.scene_store.SceneStore
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

/** One record per permission hinted by each configured scene, read from SceneStore. */
@ServiceImpl
class PermissionKeeperBusinessServiceImpl : IPermissionKeeperBusinessService {
    override val permissionStatus: List<PermissionRecord>
        get() = PermissionKeeperManager.configs?.scenes.orEmpty().flatMap { scene ->
            scene.hints.keys.map { permission ->
                PermissionRecord(scene.id, scene.title, permission, SceneStore.checkScenePermission(scene.id, permission))
            }
        }
}
