package com.bytedance.timon.permission_keeper.listener

/** Told when a scene's permission is switched; granted is 0 (on) or -1 (off). */
interface ToggleScenePermissionListener {
    fun onToggleScenePermission(source: String, sceneId: String, permission: String, granted: Int)
}
