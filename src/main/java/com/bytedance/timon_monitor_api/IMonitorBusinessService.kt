package com.bytedance.timon_monitor_api

import com.bytedance.timonbase.pipeline.TimonPipeline

/**
 * The monitor's extension point: other kits queue blocks that add systems to the sensitive-API
 * pipeline or to its asynchronous report pipeline; the monitor runs them once its own systems are
 * in place ([execute]).
 */
interface IMonitorBusinessService {
    fun businessName(): String

    fun addPipelineSystem(block: (TimonPipeline) -> Unit)

    fun addReportPipelineSystem(block: (TimonPipeline) -> Unit)

    fun execute()
}
