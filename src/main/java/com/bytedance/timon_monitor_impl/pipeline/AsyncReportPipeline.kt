package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.sdk.EventProcessEntrance
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timonbase.pipeline.TimonPipeline

object AsyncReportPipeline : TimonPipeline("AsyncReportPipeline") {

    /**
     * The systems run later on the monitor handler thread. Both hooks return true at once, without
     * waiting for them or using their results. A call reaches this pipeline once (before the call
     * when blocked, after it when let through), and its event then goes to the event handlers.
     */
    override fun preInvoke(entity: TimonEntity): Boolean {
        MonitorThread.getHandler().post {
            traverseSystem("pipeline_root") {
                it.preInvoke(entity)
            }
            entity.getComponentOrNull<PrivacyEvent>()?.let(EventProcessEntrance::handleEvent)
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        MonitorThread.getHandler().post {
            traverseSystem("pipeline_root") {
                it.postInvoke(entity)
            }
            entity.getComponentOrNull<PrivacyEvent>()?.let(EventProcessEntrance::handleEvent)
        }
        return true
    }
}
