package com.bytedance.timon.permission.ui

/** The user's choice in PermissionRetainDialog: go to settings (granted) or not (denied). */
interface DialogCallback {
    fun onGranted()

    fun onDenied()
}
