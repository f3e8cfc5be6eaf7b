/*
 * Adapts the static hook's pre and post callbacks to the basic-mode pipeline by wrapping each
 * call's details in a TimonEntity. preInvoke runs the pipeline's pre pass and turns any
 * ApiCallResult it leaves into the hook's Result. For APIs not configured as "around" whose call
 * was not intercepted, it also runs the post pass at once and records the id in a per-thread list.
 * A later postInvoke for that id consumes the record and returns without running the pipeline, so
 * each such call is post-processed once.
 */
package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.helios.sdk.utils.SensitiveAPIUtils
import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.timon.pipeline.TimonEntity

import kotlin.concurrent.read

class TimonBasicPipelineActionInvoker : ActionInvoker {
    private val basicPipeline by lazy { ApiBasicModePipeline }

    /**
     * The apis whose post pass preInvoke already ran on this thread, innermost last (a call can
     * wrap another, as a reflective call wraps the woven one); their post callbacks are skipped.
     */
    private val postedInPre = ThreadLocal<ArrayList<Int>>()

    override fun postInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        target: Any?,
        parameters: Array<Any?>?,
        result: Any?,
        extraInfo: ExtraInfo?,
        isSuccess: Boolean
    ) {
        // Removing the last occurrence makes nested calls with the same id unwind innermost first;
        // for example, [5, 7, 5] becomes [5, 7] on the first post callback for 5.
        val posted = postedInPre.get()
        val index = posted?.lastIndexOf(id) ?: -1
        if (index >= 0) {
            posted!!.removeAt(index)
            return
        }
        // Reached only when the post pass did not run in preInvoke. The entity is new, so
        // components from the pre pass are absent here and the return type is blank.
        val timonEntity = TimonEntity.obtain()
        timonEntity.assignComponent(
            ApiCallInfo(
                id, className, memberName, target, parameters,
                "", extraInfo?.isReflection ?: false
            )
        )
        timonEntity.assignComponent(
            ApiCallResult(
                !isSuccess,
                result,
                isSuccess
            )
        )
        basicPipeline.postInvoke(timonEntity)
    }

    override fun preInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        target: Any?,
        parameters: Array<Any?>?,
        returnType: String?,
        extraInfo: ExtraInfo?
    ): Result {
        val timonEntity = TimonEntity.obtain()
        timonEntity.assignComponent(
            ApiCallInfo(
                id, className, memberName, target, parameters, returnType,
                extraInfo?.isReflection ?: false
            )
        )
        basicPipeline.preInvoke(timonEntity)
        // Stays not intercepted with a null result when no pre-pass system assigned an
        // ApiCallResult.
        var actionResult = Result(false, null)
        timonEntity.run {
            val apiCallResult = lock.read { components[ApiCallResult::class] as? ApiCallResult }
            if (apiCallResult != null) {
                actionResult = Result(
                    apiCallResult.intercept,
                    apiCallResult.result
                )
            }
        }
        val config = SensitiveAPIUtils.getConfig(id)
        // Post-invoke runs here only for APIs not configured as "around" whose call was not
        // intercepted; the hook's post callback for that call is then skipped.
        if (!(config?.invokeType == "around" || actionResult.isIntercept)) {
            // The same entity is passed on, so post-pass systems see the components the pre pass
            // assigned, such as the RuleValidateParams that RuleParamsBuilderSystem reuses.
            basicPipeline.postInvoke(timonEntity)
            (postedInPre.get() ?: ArrayList<Int>().also { postedInPre.set(it) }).add(id)
        }
        return actionResult
    }
}
