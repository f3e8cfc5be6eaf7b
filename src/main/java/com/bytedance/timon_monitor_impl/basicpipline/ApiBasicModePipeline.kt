package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.timonbase.pipeline.TimonPipeline

/**
 * The basic-mode pipeline: a fast pass on the fuse switch, the parameter skip filter, the rule
 * parameters, the hard-coded rule engine, then the stack and the report of a hit.
 */
object ApiBasicModePipeline : TimonPipeline("ApiBasicModePipeline") {
    init {
        addSystem(BasicFastPassSystem())
        addSystem(BasicSkipFilterSystem(), BasicFastPassSystem.NAME)
        addSystem(RuleParamsBuilderSystem(), BasicSkipFilterSystem.NAME)
        addSystem(RuleEngineHardCodeSystem, RuleParamsBuilderSystem.NAME)
        addSystem(TraceBuilderSystem, RuleEngineHardCodeSystem.NAME)
        addSystem(NpthReportSystem(), TraceBuilderSystem.NAME)
        markInitialed()
    }
}
