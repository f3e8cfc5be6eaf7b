/*
 * Named LogTraceSystem; its preInvoke leaves the entity unchanged and returns true, so calls pass
 * on.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

class LogTraceSystem : TimonSystem{

    override fun name(): String {
        return NAME
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        return true
    }

    companion object {
        const val NAME = "LogTraceSystem"
    }
}
