package com.bytedance.timonbase

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/**
 * Platform calls the SDK makes for itself; they go straight to the system, past the monitor
 * pipeline.
 */
object TimonIgnoreApiCall {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())

    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean =
        activity.shouldShowRequestPermissionRationale(permission)

    @JvmStatic
    @Suppress("DEPRECATION")
    fun shouldShowRequestPermissionRationaleByFragment(fragment: android.app.Fragment, permission: String): Boolean =
        fragment.shouldShowRequestPermissionRationale(permission)

    @JvmStatic
    fun getAppList(packageManager: PackageManager): List<PackageInfo> = packageManager.getInstalledPackages(0)

    @JvmStatic
    fun exec(runtime: Runtime, args: Array<Any?>): Process? {
        val first = args.firstOrNull()
        return when (first) {
            is String -> runtime.exec(first)
            is Array<*> -> runtime.exec(first.map { it.toString() }.toTypedArray())
            else -> null
        }
    }
}
