/*
 * Runs one permission request built by TimonPermissionRequestBuilder. It picks a host for a
 * ResultWrapper, sends the permission list together with the cert, and turns the array that comes
 * back into the listener's granted and denied arrays.
 */
package com.bytedance.timon.result.permission

import android.app.Activity
import android.content.Context
import com.bytedance.timon.result.ResultCallback
import com.bytedance.timon.result.ResultWrapper

class TimonPermissionManager internal constructor(private val request: TimonPermissionRequest) {

    var resultWrapper: ResultWrapper? = null

    private fun installResultWrapper(): ResultWrapper {
        // A fragment wins when both hosts are set. With neither set, this throws
        // IllegalStateException.
        resultWrapper = when {
            request.fragment != null -> ResultWrapper(request.fragment)
            request.activity != null -> ResultWrapper(request.activity)
            else -> throw IllegalStateException("no activity or fragment to request from")
        }
        return resultWrapper!!
    }

    fun getActivity(): Activity {
        // Prefers the activity, then falls back to the fragment's activity, and throws when
        // neither is available.
        return request.activity ?: (request.fragment?.activity ?: throw RuntimeException("Can not find activity"))
    }

    fun getContext(): Context {
        return request.activity ?: (request.fragment?.context ?: throw RuntimeException("Can not find context"))
    }

    fun startRequest() {
        val wrapper = installResultWrapper()
        val permissions = request.permissionList
        wrapper.requestPermissionsInner(
            permissions,
            request.cert,
            object : ResultCallback<Array<String>> {
                override fun invoke(data: Array<String>) {
                    // The returned array is treated as the granted permissions, so equal sizes
                    // mean all were granted. For example, 3 asked and 3 returned gives true along
                    // with the request's own list.
                    if (permissions.size == data.size) {
                        request.resultListener?.invoke(true, permissions.toTypedArray(), arrayOf())
                    } else {
                        // Removing the granted entries leaves the denied ones in the request's
                        // list, which is the builder's own list. For example, asking [A, B, C] and
                        // getting [A] back passes false, [A], [B, C].
                        permissions.removeAll(data.toList())
                        request.resultListener?.invoke(false, data, permissions.toTypedArray())
                    }
                }
            }
        )
    }
}
