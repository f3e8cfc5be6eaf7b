/*
 * Forwards calendar log events with their JSON payload to reportAppLog. The Throwable argument is
 * ignored.
 */
package com.bytedance.timon.permission_keeper.calendar

import com.bytedance.timon.calendar.api.ICalendarLogger
import com.bytedance.timonbase.report.TMDataCollector
import org.json.JSONObject

object TimonAppLogCalendarLogger : ICalendarLogger {
    override fun log(
        eventName: String,
        jsonObject: JSONObject?,
        e: Throwable?
    ) {
        TMDataCollector.reportAppLog(eventName, jsonObject)
    }
}
