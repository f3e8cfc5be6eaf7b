package com.bytedance.mpaas.commonmonitor

import com.bytedance.framwork.core.sdkmonitor.b_2
import com.bytedance.mpaas.applog.IBdtrackerService
import service.ServiceManager

object SessionIdProvider : b_2.j_2 {
    override fun getSessionId(): String? {
        // Null when the tracker service is absent or has no session id.
        return ServiceManager.getService(IBdtrackerService::class.java)?.getSessionId()
    }
}
