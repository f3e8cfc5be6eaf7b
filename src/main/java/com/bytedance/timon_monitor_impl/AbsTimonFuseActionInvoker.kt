/*
 * Routes hooked API calls through one shared fuse pipeline before and after they run. The first
 * instance constructed wires that pipeline: a reflect parser system, then the subclass's own
 * systems chained one after another, and a second chain made of the APM fuse add-on and report
 * systems. preInvoke wraps the call data in an entity, runs the pipeline and turns whatever
 * ApiCallResult a system left on the entity into the hook's Result. postInvoke sends the finished
 * call and its return value through the same pipeline.
 */
package com.bytedance.timon_monitor_impl

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.timon.pipeline.ApmParams
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_impl.fuse.ApmFuseAddonSystem
import com.bytedance.timon_monitor_impl.pipeline.ApmReportSystem
import com.bytedance.timon_monitor_impl.pipeline.ReflectParserSystem
import com.bytedance.timonbase.pipeline.TimonPipeline
import kotlin.concurrent.withLock

abstract class AbsTimonFuseActionInvoker : ActionInvoker {

    companion object {
        /**
         * Returned when no system assigned an ApiCallResult: the call is not intercepted and there
         * is no replacement value.
         */
        private val defaultValue = Result(false, null)

        /**
         * Shared by every subclass through the companion, so only the pipelines() of the first
         * instance constructed ever get registered.
         */
        private val FUSE_PIPELINE = TimonPipeline("TimonFusePipeline")

        private val apmSystems = listOf(
                ApmFuseAddonSystem(),
                ApmReportSystem()
        )
    }

    init {
        with(FUSE_PIPELINE) {
            // The guard keeps later instances from adding the same systems a second time, and
            // markInitialed at the end closes it.
            if (!isInitialed()) {
                addSystem(ReflectParserSystem())

                // Both chains start right after the reflect parser system
                var previousName = "ReflectParser"
                pipelines().forEach {
                    FUSE_PIPELINE.addSystem(it, previousName)
                    // Each system is named as the predecessor of the next, so the list order
                    // becomes the run order.
                    previousName = it.name()
                }

                previousName = "ReflectParser"
                apmSystems.forEach {
                    FUSE_PIPELINE.addSystem(it, previousName)
                    previousName = it.name()
                }

                markInitialed()
            }
        }
    }

    abstract fun pipelines(): List<TimonSystem>

    override fun postInvoke(apiId: Int, className: String?, methodName: String?, target: Any?, args: Array<Any?>?, result: Any?, extraInfo: ExtraInfo?, isError: Boolean) {
        TimonEntity.obtain().also { entity ->
            entity.assignComponent(
                ApiCallInfo(
                    apiIdInner = apiId,
                    classNameInner = className,
                    methodNameInner = methodName,
                    targetInner = target,
                    argsInner = args,
                    extraMessageInner = "",
                    isReflectionInner = extraInfo?.isReflection() ?: false
                )
            )
            // The third argument is the negation of isError, and intercept is false for every
            // post-call result.
            entity.assignComponent(
                ApiCallResult(false, result, !isError)
            )
        }.also(FUSE_PIPELINE::postInvoke)
    }

    override fun preInvoke(apiId: Int, className: String?, methodName: String?, target: Any?, args: Array<Any?>?, extraMessage: String?, extraInfo: ExtraInfo?): Result {
        return TimonEntity.obtain().also { entity ->
            entity.assignComponent(
                ApiCallInfo(
                    apiIdInner = apiId,
                    classNameInner = className,
                    methodNameInner = methodName,
                    targetInner = target,
                    argsInner = args,
                    extraMessageInner = extraMessage,
                    isReflectionInner = extraInfo?.isReflection() ?: false,
                )
            )
            // Records the nanosecond start time under pipeline_pre_start_time in the entity's
            // ApmParams before the pipeline runs.
            entity.assignComponent(ApmParams().apply { put("pipeline_pre_start_time", System.nanoTime()) })
        }.also(FUSE_PIPELINE::preInvoke).let { entity ->
            return@let entity.lock.readLock().withLock {
                // Read under the entity's read lock. A missing or differently typed component
                // yields null, which falls back to defaultValue.
                val result = entity.components[ApiCallResult::class] as? ApiCallResult
                if (result != null) Result(result.intercept, result.result) else null
            } ?: defaultValue
        }
    }
}
