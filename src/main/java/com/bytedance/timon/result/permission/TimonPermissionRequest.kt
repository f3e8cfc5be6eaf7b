/*
 * Holds one permission request's host, cert, permission list and result listener. Of these, only
 * permissionList can still change in place.
 */
package com.bytedance.timon.result.permission

import android.app.Activity
import androidx.fragment.app.Fragment

data class TimonPermissionRequest (
    val activity: Activity?,
    val fragment: Fragment?,
    val cert: String?,
    val permissionList: MutableList<String>,
    val resultListener: ((Boolean, Array<String>, Array<String>) -> Unit)?
)
