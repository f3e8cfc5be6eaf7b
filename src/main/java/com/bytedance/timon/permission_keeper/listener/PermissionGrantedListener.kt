package com.bytedance.timon.permission_keeper.listener

/** Waits for the end of the request that RequestPermissionActivity ran under its request code. */
interface PermissionGrantedListener {
    fun hasSameRequestCode(requestCode: Int): Boolean

    fun onGranted(permissions: Array<out String>, grantResults: IntArray, requestCode: Int)

    fun permissionsRequestHasEnd()
}
