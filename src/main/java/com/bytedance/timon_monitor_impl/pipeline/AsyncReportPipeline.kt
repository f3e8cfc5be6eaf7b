package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timonbase.pipeline.TimonPipeline

object AsyncReportPipeline : TimonPipeline("AsyncReportPipeline") {

    /**
     * The systems run later on the monitor handler thread. Both hooks return true at once, without
     * waiting for them or using their results.
     */
    override fun preInvoke(entity: TimonEntity): Boolean {
        MonitorThread.getHandler().post {
            traverseSystem("pipeline_root") {
                it.preInvoke(entity)
            }
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        MonitorThread.getHandler().post {
            traverseSystem("pipeline_root") {
                it.postInvoke(entity)
            }
        }
        return true
    }
}
