package com.bytedance.timon.permission_keeper

/** The user's answer to a scene permission prompt. */
interface OnPermissionRequestListener {
    fun onGranted()

    fun onDenied()
}
