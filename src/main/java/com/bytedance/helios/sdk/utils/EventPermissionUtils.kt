package com.bytedance.helios.sdk.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * Permission checks of an event: results are PackageManager's codes, 0 granted and -1 denied.
 */
object EventPermissionUtils {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun checkAnyOfSelfPermissions(context: Context, permissions: Array<String>): Int =
        if (permissions.any { checkSelfPermission(context, it) }) PackageManager.PERMISSION_GRANTED
        else PackageManager.PERMISSION_DENIED

    @JvmStatic
    fun checkAllOfSelfPermissions(context: Context, permissions: Array<String>): Int =
        if (permissions.all { checkSelfPermission(context, it) }) PackageManager.PERMISSION_GRANTED
        else PackageManager.PERMISSION_DENIED
}
