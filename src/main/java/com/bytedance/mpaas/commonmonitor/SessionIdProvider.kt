/*
 * Supplies the monitor's session id by asking the registered IBdtrackerService on each call; the
 * result is null when no service is registered.
 */
package com.bytedance.mpaas.commonmonitor

import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils
import com.bytedance.mpaas.applog.IBdtrackerService
import com.bytedance.news.common.service.manager.ServiceManager

object SessionIdProvider : SDKMonitorUtils.SessionIdGetter {
    override fun getSessionId(): String? {
        return ServiceManager.getService(IBdtrackerService::class.java)?.getSessionId()
    }
}
