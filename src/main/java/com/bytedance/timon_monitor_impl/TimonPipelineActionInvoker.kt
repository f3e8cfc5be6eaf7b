package com.bytedance.timon_monitor_impl

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.timon.pipeline.ApmParams
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon_monitor_impl.pipeline.SensitiveApiPipeline
import kotlin.concurrent.read

/**
 * Feeds static-hook callbacks into [SensitiveApiPipeline]. The entity of a call that was let
 * through is kept on the calling thread until its post-call callback, so both passes share it
 * (event id, shield decision, APM timings).
 */
class TimonPipelineActionInvoker : ActionInvoker {

    private val pending = ThreadLocal<ArrayList<TimonEntity>>()

    override fun preInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        target: Any?,
        parameters: Array<Any?>?,
        returnType: String?,
        extraInfo: ExtraInfo?
    ): Result {
        val entity = TimonEntity.obtain()
        entity.assignComponent(
            ApiCallInfo(id, className, memberName, target, parameters, returnType, extraInfo?.isReflection ?: false)
        )
        entity.assignComponent(ApmParams().apply { put(PRE_START, System.nanoTime()) })
        SensitiveApiPipeline.preInvoke(entity)
        val callResult = entity.lock.read { entity.components[ApiCallResult::class] as? ApiCallResult }
        val result = if (callResult != null) Result(callResult.intercept, callResult.result) else Result(false, null)
        if (!result.isIntercept) {
            (pending.get() ?: ArrayList<TimonEntity>().also { pending.set(it) }).add(entity)
        }
        return result
    }

    override fun postInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        target: Any?,
        parameters: Array<Any?>?,
        result: Any?,
        extraInfo: ExtraInfo?,
        isError: Boolean
    ) {
        val list = pending.get()
        val index = list?.indexOfLast { it.getComponentOrNull<ApiCallInfo>()?.id == id } ?: -1
        val entity = if (index >= 0) list!!.removeAt(index) else TimonEntity.obtain().also {
            it.assignComponent(
                ApiCallInfo(id, className, memberName, target, parameters, "", extraInfo?.isReflection ?: false)
            )
            it.assignComponent(ApmParams())
        }
        entity.getComponent<ApmParams>().put(POST_START, System.nanoTime())
        entity.assignComponent(ApiCallResult(false, result, !isError))
        SensitiveApiPipeline.postInvoke(entity)
    }

    companion object {
        const val PRE_START = "pipeline_pre_start_time"
        const val POST_START = "pipeline_post_start_time"
    }
}
