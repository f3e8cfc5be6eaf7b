package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon.pipeline.only
import com.bytedance.timonbase.pipeline.TimonPipeline

/**
 * The basic-mode pipeline: a fast pass on the fuse switch, the parameter skip filter, the rule
 * parameters; before the call the hard-coded rule engine, then the stack and the report of a hit;
 * after it the delayed rule check of AheadCacheSystem (off the caller's thread).
 */
object ApiBasicModePipeline : TimonPipeline("ApiBasicModePipeline") {
    init {
        addSystem(BasicFastPassSystem())
        addSystem(BasicSkipFilterSystem(), BasicFastPassSystem.NAME)
        addSystem(RuleParamsBuilderSystem(), BasicSkipFilterSystem.NAME)
        addSystem(only(RuleEngineHardCodeSystem, TimonSystem.InvokeType.PRE_INVOKE), RuleParamsBuilderSystem.NAME)
        addSystem(AheadCacheSystem(), RuleParamsBuilderSystem.NAME)
        addSystem(TraceBuilderSystem, "${RuleEngineHardCodeSystem.NAME}_pre")
        addSystem(NpthReportSystem(), TraceBuilderSystem.NAME)
        markInitialed()
    }
}
