/*
 * Bridges ISDKMonitorService to SDKMonitorUtils, with everything keyed by app id. init first
 * records the optional category and exception allow lists for an aid. It then initialises that
 * aid's monitor with SessionIdProvider as its session source. monitorStatusAndDuration looks up
 * the monitor for the aid and reports to it.
 */
package com.bytedance.mpaas.commonmonitor

import android.content.Context
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils
import com.bytedance.mpaas.monitor.ISDKMonitorService
import org.json.JSONObject

class SDKMonitorService : ISDKMonitorService {
    override fun init(
        context: Context,
        aid: String,
        headerInfo: JSONObject,
        categoryLogAndServiceLogs: List<String?>?,
        exceptionLogAndServiceLogs: List<String?>?
    ) {
        // Register the optional lists for this aid before initialising the monitor
        if (categoryLogAndServiceLogs != null) {
            SDKMonitorUtils.setCategoryAllowList(aid, categoryLogAndServiceLogs)
        }
        if (exceptionLogAndServiceLogs != null) {
            SDKMonitorUtils.setExceptionAllowList(aid, exceptionLogAndServiceLogs)
        }
        SDKMonitorUtils.init(context, aid, headerInfo, SessionIdProvider)
    }

    override fun monitorStatusAndDuration(
        aid: String,
        serviceName: String,
        status: Int,
        extraStatusInfo: JSONObject?,
        logDurationInfo: JSONObject?
    ) {
        // If there is no monitor for this aid, for example because init was never called with it,
        // a null instance means the report is silently dropped.
        val sdkMonitor = SDKMonitorUtils.getInstance(aid)
        sdkMonitor?.monitorStatusAndDuration(serviceName, status, extraStatusInfo, logDurationInfo)
    }
}
