package com.bytedance.timon.calendar

/** Handed to the host's permission invoker; the host answers through one of these. */
interface PermissionRequestHandler {
    fun onPermissionDenied()

    fun onPermissionGranted(permissions: Array<String>)
}
