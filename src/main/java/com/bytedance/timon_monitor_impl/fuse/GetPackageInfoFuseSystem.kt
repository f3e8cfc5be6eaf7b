/*
 * Checks GET_PACKAGE_INFO calls before privacy consent and intercepts those that query a package
 * other than the host's own; calls with other API ids are left alone. preInvoke reads ApiCallInfo
 * under the entity read lock, and postInvoke defers to the TimonSystem default.
 */
package com.bytedance.timon_monitor_impl.fuse

import android.content.Context
import android.content.pm.PackageInfo
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import kotlin.concurrent.withLock

class GetPackageInfoFuseSystem(
    private val context: Context?,
    private val hostVersionName: String,
    private val hostVersionCode: Int,
    private val isAgreedPrivacy: () -> Boolean,
): TimonSystem {

    companion object {
        private const val NAME = "GetPackageInfoFuseSystem"

        private const val GET_PACKAGE_INFO = 101312

        private var mockPackageInfo: PackageInfo? = null
    }

    override fun name(): String = NAME

    override fun postInvoke(entity: TimonEntity): Boolean {
        return super.postInvoke(entity)
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        val info = entity.lock.readLock().withLock {
            entity.components[ApiCallInfo::class] as ApiCallInfo
        }
        if (info.id == GET_PACKAGE_INFO) {
            // After consent the call returns false without assigning any result component.
            if (isAgreedPrivacy()) return false
            // The first parameter is compared with the host package name; with a null context that
            // name is null, so any non-null parameter is intercepted.
            val param = info.parameters?.get(0)

            // Queries for other packages are intercepted before privacy consent
            if (param != context?.packageName) {
                entity.assignComponent(ApiCallResult(true, null))
                return false
            } else if (param == context?.packageName) {
                return false
            }
        }
        // Calls with any other API id return true.
        return true
    }
}
