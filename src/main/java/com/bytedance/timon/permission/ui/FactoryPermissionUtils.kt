package com.bytedance.timon.permission.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/** The intents of the permission pages of the system settings, per device maker. */
object FactoryPermissionUtils {

    /** Opens the maker's permission page for this app, else the app's details page. */
    @JvmStatic
    fun openSettingActivity(activity: Activity) {
        val maker = Build.MANUFACTURER.lowercase()
        val intent = when {
            maker.contains("huawei") || maker.contains("honor") -> getHuaweiPermissionIntent(activity)
            maker.contains("xiaomi") -> getXiaomiPersissionIntent(activity)
            maker.contains("meizu") -> getMeizuPermissionIntent(activity)
            maker.contains("oppo") -> getOppoPermissionIntent(activity)
            else -> null
        }
        val launched = intent != null && runCatching { activity.startActivity(intent) }.isSuccess
        if (!launched) {
            runCatching { activity.startActivity(getAppInfoIntent(activity)) }
        }
    }

    @JvmStatic
    fun getOppoPermissionIntent(context: Context): Intent? {
        val component = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity")
        val intent = Intent().setComponent(component).putExtra("packageName", context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent.takeIf { context.packageManager.resolveActivity(it, 0) != null }
    }

    @JvmStatic
    fun getHuaweiPermissionIntent(context: Context): Intent =
        Intent().setComponent(ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"))
            .putExtra("packageName", context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun getXiaomiPersissionIntent(context: Context): Intent =
        Intent("miui.intent.action.APP_PERM_EDITOR")
            .setComponent(ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"))
            .putExtra("extra_pkgname", context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun getMeizuPermissionIntent(context: Context): Intent =
        Intent("com.meizu.safe.security.SHOW_APPSEC").addCategory(Intent.CATEGORY_DEFAULT)
            .putExtra("packageName", context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    @JvmStatic
    fun getAppInfoIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
