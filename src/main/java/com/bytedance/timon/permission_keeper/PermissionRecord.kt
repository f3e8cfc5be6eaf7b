/*
 * One scene's permission entry, whose status can change in place.
 */
package com.bytedance.timon.permission_keeper

data class PermissionRecord(
    val sceneId: String,
    val sceneTitle: String,
    val permission: String,
    @PermissionStatus
    var status: Int
)
