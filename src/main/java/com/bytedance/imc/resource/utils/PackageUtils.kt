/*
 * Supplies the device platform, app version and user id for request bodies, each with a fixed
 * fallback when the manager has no application or config.
 */
package com.bytedance.imc.resource.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.bytedance.writer_assistant_flutter.R
import com.bytedance.imc.resource.impl.IMCResourceManager

internal fun getDevicePlatform(): String {
    var devicePlatform = "android"
    IMCResourceManager.app?.apply {
        // The tablet flag comes from a boolean resource; a phone or a missing app both yield
        // "android".
        if (!resources.getBoolean(R.bool.isTablet)) {
            devicePlatform = "android"
        } else {
            devicePlatform = "androidpad"
        }
    } ?: LogUtils.logD("读取设备平台失败:")
    return devicePlatform
}

internal fun getPackageVersionCode(): String {
    var pkgVersion = "1.0"
    // A version set in config wins; otherwise the package's versionName is read and passed to
    // updateVersion.
    val configVersion = IMCResourceManager.config?.version
    if (configVersion != null) {
        pkgVersion = configVersion
    } else {
        IMCResourceManager.app?.apply {
            try {
                val packageInfo: PackageInfo =
                    packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
                // A null versionName keeps "1.0", and that value is still passed to updateVersion.
                pkgVersion = packageInfo.versionName ?: pkgVersion
                IMCResourceManager.updateVersion(pkgVersion)
            } catch (e: Exception) {
                // A failed lookup leaves the "1.0" default.
                LogUtils.logD("读取应用版本号失败:" + e.message)
            }
        } ?: LogUtils.logD("读取应用版本号失败")
    }
    return pkgVersion
}

/** The signed-in user's id from the config's uid source, 0 when there is none. */
internal fun getUid(): Long = IMCResourceManager.config?.uidConfig?.uid ?: 0L
