/*
 * Hooks sensitive API calls and chooses between two paths. When the pipeline switch is on, both
 * phases go to a TimonPipelineActionInvoker; otherwise postInvoke feeds the content cache system
 * directly and then applies the inherited Helios handling. After preInvoke, calls not made through
 * reflection are timed and appended to the report cache as an API-call event.
 */
package com.bytedance.timon_monitor_impl

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.SensitiveActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon_monitor_impl.pipeline.SensitiveContentCacheSystem
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.report.TMMetric
import com.bytedance.timonbase.report.TMReportCache
import com.bytedance.timonbase.utils.TMThreadUtils

class TimonActionInvoker : SensitiveActionInvoker() {
    /**
     * Lazy, so neither helper is created until the path that uses it first runs.
     */
    private val pipelineActionInvoker: TimonPipelineActionInvoker by lazy {
        TimonPipelineActionInvoker()
    }

    private val cacheSystem: SensitiveContentCacheSystem by lazy {
        SensitiveContentCacheSystem()
    }

    private fun directInvokeCacheSystem(apiId: Int, className: String?, methodName: String?, target: Any?, args: Array<Any?>?, result: Any?) {
        // Builds a minimal entity for the cache system: no extra message, not marked as
        // reflection, and a result that does not intercept.
        val entity = TimonEntity.obtain()
        entity.assignComponent(ApiCallInfo(apiId, className, methodName, target, args, null, false))
        entity.assignComponent(ApiCallResult(false, result))
        cacheSystem.postInvoke(entity)
    }

    override fun postInvoke(apiId: Int, clazz: String?, methodName: String?, target: Any?, args: Array<Any?>?, result: Any?, extraInfo: ExtraInfo?, isError: Boolean) {
        if (TMEnv.enablePipeline) {
            pipelineActionInvoker.postInvoke(apiId, clazz, methodName, target, args, result, extraInfo, isError)
        } else {
            directInvokeCacheSystem(apiId, clazz, methodName, target, args, result)
            super.postInvoke(apiId, clazz, methodName, target, args, result, extraInfo, isError)
        }
    }

    override fun preInvoke(apiId: Int, clazz: String?, methodName: String?, target: Any?, args: Array<Any?>?, extraMessage: String?, extraInfo: ExtraInfo?): Result {
        // Read before the call so the event reflects the mode at entry. The counter also starts
        // here, so its elapsed time covers the whole invocation.
        val basicModeEnable = TMEnv.basicModeEnable
        val counter = TMMetric.TimingCounter()
        val result = if (TMEnv.enablePipeline) {
            pipelineActionInvoker.preInvoke(apiId, clazz, methodName, target, args, extraMessage, extraInfo)
        } else {
            super.preInvoke(apiId, clazz, methodName, target, args, extraMessage, extraInfo)
        }
        // Calls made through reflection return without being reported.
        if (extraInfo != null && extraInfo.isReflection) return result

        reportApiCall(apiId, result, counter, basicModeEnable)
        return result
    }

    private fun reportApiCall(apiId: Int, result: Result, counter: TMMetric.TimingCounter, basicMode: Boolean) {
        val cache = TMReportCache
        // No event is added when API-call reporting is off or when basic mode was on at entry.
        if (!cache.reportApiCallEnable) return
        if (basicMode) return
        val heliosEnabled = HeliosEnvImpl.get().isEnabled()
        // The event carries the wall-clock time, whether Helios is enabled, whether the call ran
        // on the main thread, whether it was intercepted, the elapsed time and the TMEnv.initialed
        // flag. The fourth field is always false.
        cache.append(
                TMReportCache.ApiCallEvent(
                        apiId,
                        System.currentTimeMillis(),
                        heliosEnabled,
                        false,
                        TMThreadUtils.isMainThread(),
                        result.isIntercept,
                        counter.elapsed(),
                        TMEnv.initialed
                )
        )
    }
}
