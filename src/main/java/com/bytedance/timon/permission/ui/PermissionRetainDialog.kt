package com.bytedance.timon.permission.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * Shown after a permanent denial: says why the permissions are needed and offers to open the
 * system settings. The positive button answers onGranted, the negative one and back onDenied.
 */
class PermissionRetainDialog(
    activity: Activity,
    permissions: Array<String>,
    content: String?,
    private val callback: DialogCallback
) : AlertDialog(activity) {

    init {
        setTitle(R.string.timon_permission_retain_title)
        setMessage(content ?: activity.getString(R.string.timon_permission_retain_content, permissions.joinToString()))
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.timon_permission_retain_go)) { _, _ ->
            callback.onGranted()
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.timon_permission_retain_cancel)) { _, _ ->
            callback.onDenied()
        }
        setOnCancelListener { callback.onDenied() }
    }
}
