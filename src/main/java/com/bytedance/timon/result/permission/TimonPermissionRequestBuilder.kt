/*
 * Collects the host, cert, permissions and listener for a permission request. request then hands
 * them to a new TimonPermissionManager and starts it at once. The host is set only by the two
 * constructors, which TimonPermission.with calls, so exactly one of activity or fragment is
 * non-null.
 */
package com.bytedance.timon.result.permission

import android.app.Activity
import androidx.fragment.app.Fragment

class TimonPermissionRequestBuilder {

    private var activity: Activity? = null

    private var fragment: Fragment? = null

    private var cert: String? = null

    private var permissionList = mutableListOf<String>()

    private var mResultListener: ((Boolean, Array<String>, Array<String>) -> Unit)? = null

    internal constructor(activity: Activity, cert: String?) {
        this.activity = activity
        this.cert = cert
    }

    internal constructor(fragment: Fragment, cert: String?) {
        this.fragment = fragment
        this.cert = cert
    }

    /**
     * The request receives this builder's list itself, not a copy, so any changes the manager
     * makes to it are visible here.
     */
    private fun build(): TimonPermissionRequest = TimonPermissionRequest(
        activity,
        fragment,
        cert,
        permissionList,
        mResultListener
    )

    fun permissions(permissionsGroup: Array<String>): TimonPermissionRequestBuilder {
        // Each permissions call replaces the whole list, so in a chain of calls only the last
        // one's permissions are kept.
        permissionList.clear()
        permissionList.addAll(permissionsGroup)
        return this
    }

    fun permissions(permission: String): TimonPermissionRequestBuilder {
        permissionList.clear()
        permissionList.add(permission)
        return this
    }

    /**
     * 权限申请, 如果已全部授权, 会直接回调已授权列表 permissionsGranted.
     * callback:
     *    @param isAllGranted: 是否已全部授权
     *    @param permissionsGranted: 已授权的权限
     *    @param permissionsDenied: 被拒绝的权限
     */
    fun request(listener: (Boolean, Array<String>, Array<String>) -> Unit): TimonPermissionManager {
        // The listener is stored before build runs, because build reads it into the request.
        mResultListener = listener
        val manager = TimonPermissionManager(build())
        manager.startRequest()
        return manager
    }
}
