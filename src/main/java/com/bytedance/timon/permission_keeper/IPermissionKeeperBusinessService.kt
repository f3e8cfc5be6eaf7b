package com.bytedance.timon.permission_keeper

/** What the permission keeper tells the pipeline: each configured scene's permission status. */
interface IPermissionKeeperBusinessService {
    val permissionStatus: List<PermissionRecord>
}
