package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.timonbase.pipeline.TimonPipeline

/**
 * The synchronous pipeline every woven sensitive call goes through, on the caller's thread; its
 * tree is built by MonitorLifecycleServiceImpl.preparePipeline.
 */
object SensitiveApiPipeline : TimonPipeline("SensitiveApiPipeline")
