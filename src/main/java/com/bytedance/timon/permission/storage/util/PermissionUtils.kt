/*
 * Decides whether a media operation may run given the runtime storage permissions, and picks which
 * permissions apply on the current device. checkRequestAndExec is the entry point: it requires a
 * FragmentActivity and runs the block when the permissions are already held. Otherwise it uses the
 * ExtraInfo flags to request them, run anyway, report a result code, or show a dialog that leads
 * to system settings. getReadPermission supplies the permission array, and hasPermissions does the
 * granted check.
 */
package com.bytedance.timon.permission.storage.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.bytedance.timon.permission.storage.TimonMedia
import com.bytedance.timon.permission.storage.callback.TimonMediaCallback
import com.bytedance.timon.permission.storage.constant.MediaPickType
import com.bytedance.timon.permission.storage.constant.ResultCode
import com.bytedance.timon.permission.storage.log.TimonMediaLog
import com.bytedance.timon.permission.ui.DialogCallback
import com.bytedance.timon.permission.ui.FactoryPermissionUtils
import com.bytedance.timon.permission.ui.PermissionRetainDialog
import com.bytedance.timon.result.permission.TimonPermission

internal object PermissionUtils {

    /**
     * 检查权限执行方法
     *
     * 已有权限时直接执行 [block]
     * 若 autoRequestPermission 未打开：execWithoutPermission 打开时执行方法，否则返回 NoPermission
     * 若 autoRequestPermission 打开：弹窗权限申请，拒绝权限时 execWithoutPermission 打开则执行方法，
     * 否则返回 DeniedPermission（或按配置弹出引导去系统设置的弹窗）
     */
    fun <T : Any> checkRequestAndExec(
        context: Context, info: TimonMedia.ExtraInfo, permissions: Array<String>, callback: TimonMediaCallback<T>,
        block: () -> Unit
    ) {
        // The permission request and the retain dialog both need a FragmentActivity, so any other
        // context ends with ArgumentError before any permission is checked.
        if (context !is FragmentActivity) {
            callback.invoke(ResultCode.ArgumentError.value, null, "context 不是一个 FragmentActivity")
            return
        }
        ezCheckRequestAndExec(context, info, permissions, callback, block)
    }

    private fun <T : Any> ezCheckRequestAndExec(
        activity: FragmentActivity, info: TimonMedia.ExtraInfo, ss: Array<String>, callback: TimonMediaCallback<T>,
        function: () -> Unit
    ) {
        // On paths that run function, this method invokes no callback itself; callback only
        // receives the failure and dialog result codes below.
        if (hasPermissions(activity, ss)) {
            function()
            return
        }
        if (info.autoRequestPermission) {
            TimonPermission.with(activity, info.cert).permissions(ss).request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    function()
                    return@request
                }
                if (info.execWithoutPermission) {
                    function()
                    return@request
                }
                // The rationale is checked after the request, where a false rationale for an
                // ungranted permission means the system prompt will no longer appear; in every
                // other case DeniedPermission is reported.
                if (info.autoLeadSystemSetting && hasAlwaysDenied(activity, ss)) {
                    val content = info.customLeadSystemDialogContent
                    PermissionRetainDialog(activity, ss, content, object : DialogCallback {
                        override fun onGranted() {
                            TimonMediaLog.reportRetainDiaLog(true, info)
                            // GrantDialog is reported before the settings screen opens, and the
                            // result of the settings visit is not passed back through callback.
                            callback.invoke(ResultCode.GrantDialog.value, null)
                            FactoryPermissionUtils.openSettingActivity(activity)
                        }

                        override fun onDenied() {
                            TimonMediaLog.reportRetainDiaLog(false, info)
                            callback.invoke(ResultCode.DeniedDialog.value, null)
                        }

                    }).show()
                } else {
                    callback.invoke(ResultCode.DeniedPermission.value, null)
                }
            }
        } else {
            // With auto-request off, no prompt is shown at all, and execWithoutPermission alone
            // decides between running function and returning NoPermission.
            if (info.execWithoutPermission) {
                function()
            } else {
                callback.invoke(ResultCode.NoPermission.value, null)
            }
        }
    }

    /**
     * Example: with READ_MEDIA_IMAGES granted and READ_MEDIA_VIDEO denied with no rationale, the
     * loop skips the first entry and returns true at the second.
     */
    private fun hasAlwaysDenied(activity: Activity, ss: Array<String>): Boolean {
        for (s in ss) {
            // This returns false only when every ungranted permission may still show a rationale.
            if (!hasPermissions(activity, arrayOf(s)) && !activity.shouldShowRequestPermissionRationale(s)) {
                return true
            }
        }
        return false
    }

    /**
     * A null context counts as not granted, while an empty permissions array returns true because
     * all holds vacuously.
     */
    internal fun hasPermissions(context: Context?, permissions: Array<String>): Boolean {
        return context?.let { nonNullContext ->
            permissions.all { permission ->
                ContextCompat.checkSelfPermission(nonNullContext, permission) == PackageManager.PERMISSION_GRANTED
            }
        } ?: false
    }

    /**
     * 是否开启分区存储
     * 1. <= 28 默认没开启
     * 2. 29 targetSDK 是 29 并且通过 Environment 查询全局是遗留模式默认没开启
     */
    fun isScopedStorageEnabled(context: Context): Boolean {
        // Example: a device on API 30 with targetSdk 29 is scoped only if legacy external storage
        // is off, targetSdk 30 is always scoped there, and a device below API 29 never is.
        val targetSDK = context.applicationInfo.targetSdkVersion
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ((targetSDK == Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy())
                || (targetSDK > Build.VERSION_CODES.Q))
    }

    fun getReadPermission(context: Context?, type: MediaPickType): Array<String> {
        if (context == null) return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        // A missing applicationInfo is treated as targetSdk 0, which selects the legacy
        // permission.
        val targetSdk = context.applicationInfo?.targetSdkVersion ?: 0
        // The granular media permissions need both the device and the target at API 33; for
        // example, a device on 33 with targetSdk 32 still gets READ_EXTERNAL_STORAGE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && targetSdk >= Build.VERSION_CODES.TIRAMISU) {
            when (type) {
                MediaPickType.TYPE_IMAGE -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
                MediaPickType.TYPE_VIDEO -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
                MediaPickType.TYPE_AUDIO -> arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
                MediaPickType.TYPE_IMAGE_AND_VIDEO -> arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )

                MediaPickType.TYPE_ALL -> arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
                )
            }
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}
