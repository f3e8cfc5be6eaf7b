package com.bytedance.timon_monitor_api

import com.bytedance.timonbase.pipeline.TimonPipeline

/** Optional extension point for systems that replace calls in a dynamically built pipeline. */
interface IMonitorDynamicBusiness {
    fun addReplacePipelineSystem(block: (TimonPipeline) -> Unit)
}
