/*
 * Decides for each call, before and after the hooked API runs, whether ApiFineController's rules
 * skip the event. Both hooks return false when any parameter unit of the call is marked to skip,
 * and true otherwise or when no Application is available.
 */
package com.bytedance.timon_monitor_impl.basicpipline

import android.app.Application
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_impl.fine.ApiFineController
import com.bytedance.timonbase.TMEnv
import kotlin.concurrent.read

@ComponentDeps(required = [ApiCallInfo::class])
class BasicSkipFilterSystem : TimonSystem {

    companion object {
        const val NAME = "BasicSkipFilterSystem"
    }

    private val apiFineController by lazy { ApiFineController }

    override fun name() = NAME

    override fun preInvoke(entity: TimonEntity): Boolean {
        // Hard cast; the ComponentDeps annotation declares ApiCallInfo as required.
        val info = entity.lock.read { entity.components[ApiCallInfo::class] as ApiCallInfo }
        val application = TMEnv.application
        return if (application != null) {
            !doEventSkip(info, application)

        } else true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        val info = entity.lock.read { entity.components[ApiCallInfo::class] as ApiCallInfo }
        val application = TMEnv.application
        return if (application != null) {
            !doEventSkip(info, application)

        } else true
    }

    /**
     * Splits the call's parameters into units and skips if any unit matches; any exception counts
     * as not skipped.
     */
    private fun doEventSkip(info: ApiCallInfo, application: Application): Boolean {
        return kotlin.runCatching {
            apiFineController.extraParametersUnit(
                info.id,
                info.parameters
            ).any { apiFineController.skipEvent(info.id, application, it) }
        }.getOrDefault(false)
    }
}
