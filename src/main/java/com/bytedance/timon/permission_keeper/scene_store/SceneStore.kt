/*
 * Keeps a status for each scene and permission pair in a lazily created key-value repo, under keys
 * of the form "scene+permission". initialData must run first to seed the keys. For each configured
 * hint it stores 0 if the system currently grants the permission and -1 otherwise, and it removes
 * stored keys that the config no longer produces. checkScenePermission reads these values, and
 * updateScenePermission overwrites only keys that already exist.
 */
package com.bytedance.timon.permission_keeper.scene_store

import android.content.pm.PackageManager

import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.foundation.interfaces.IStoreRepo
import com.bytedance.timon.permission_keeper.PermissionStatus
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.utils.PermissionGroup
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TimonIgnoreApiCall

object SceneStore {

    private const val SCENE_PREFERENCE_NAME = "scene_preference_name"

    @PermissionStatus
    @Synchronized
    fun checkScenePermission(scene: String, permission: String): Int {
        // Uses the first group that lists the permission. If the group's first member is stored as
        // 0 for this scene, the result is 0 for every member. For example, "s+A" = 0 makes B in
        // the same group return 0 even when "s+B" is -1. Otherwise the permission's own key is
        // read, and a missing key gives 0.
        val group = PermissionGroup.INSTANCE.groups.firstOrNull { it.contains(permission) }
        group?.first()?.let{
            // 以权限组第一个权限的场景结果为准
            val getPermission = kevaStore.getInt("$scene+$it", -1)
            if (getPermission == 0) {
                return 0
            }
        }
        return kevaStore.getInt("$scene+$permission", 0)
    }

    @Synchronized
    fun updateScenePermission(scene: String, permission: String, @PermissionStatus status: Int) {
        // 如果不存在这个键，则不设置其权限。
        if (kevaStore.contains("$scene+$permission")) {
            kevaStore.putInt("$scene+$permission", status)
        }
    }

    private const val MODE_MULTI_PROCESS = 1

    fun initialData(config: PermissionKeeperManager.Config) {
        val nowPermissionData = mutableMapOf<String, Int>()
        val newPutSceneList = mutableListOf<String>()
        config.scenes.forEach { sceneConfig ->
            sceneConfig.hints.entries.forEach { entry ->
                val permission = entry.key
                val key = "${sceneConfig.id}+$permission"
                newPutSceneList.add(key)
                // Existing keys keep their stored status; only new pairs are seeded.
                if (!kevaStore.contains(key)) {
                    // Grant state is cached per permission for this call, so a permission used in
                    // several scenes is checked with the system only once.
                    val hasPermission = nowPermissionData[permission]
                            ?: TimonIgnoreApiCall.checkSelfPermission(TMEnv.application!!, permission)
                    nowPermissionData[permission] = hasPermission
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        kevaStore.putInt(key, 0)
                    } else {
                        // 如果本身就没有权限，则默认是拒绝的
                        kevaStore.putInt(key, -1)
                    }
                }
            }
        }
        // Any stored key not built from the current config is removed, which clears statuses for
        // scenes or hints that were dropped.
        val alreadyScenes = kevaStore.all
        alreadyScenes?.keys?.forEach {
            if (!newPutSceneList.contains(it)) {
                kevaStore.remove(it)
            }
        }
    }

    private val kevaStore: IStoreRepo by lazy {
        TimonFoundation.kvStore.getRepo(
            TMEnv.application,
            SCENE_PREFERENCE_NAME,
            MODE_MULTI_PROCESS)
    }
}
