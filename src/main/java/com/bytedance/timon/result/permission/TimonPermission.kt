/*
 * Entry point for permission work. with starts a request builder bound to an activity or fragment,
 * with an optional cert. The two checks read the current grant state through ContextCompat and
 * never ask the user.
 */
package com.bytedance.timon.result.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object TimonPermission {

    @JvmStatic
    @JvmOverloads
    fun with(activity: Activity, cert: String? = null): TimonPermissionRequestBuilder {
        return TimonPermissionRequestBuilder(activity, cert)
    }

    @JvmStatic
    @JvmOverloads
    fun with(fragment: Fragment, cert: String? = null): TimonPermissionRequestBuilder {
        return TimonPermissionRequestBuilder(fragment, cert)
    }

    @JvmStatic
    fun isAllGranted(context: Context, vararg permissions: String): Boolean {
        for (item in permissions) {
            val granted = isGranted(context, item)
            if (!granted) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
