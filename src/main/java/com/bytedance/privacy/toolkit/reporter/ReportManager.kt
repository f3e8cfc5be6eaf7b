package com.bytedance.privacy.toolkit.reporter

import com.bytedance.privacy.toolkit.bean.IEvent
import com.bytedance.privacy.toolkit.utils.LogPrint
import org.json.JSONException
import java.util.concurrent.CopyOnWriteArrayList

/** Hands the toolkit's reports to every registered reporter; a reporter's JSON error is logged. */
object ReportManager {
    private val reporters = CopyOnWriteArrayList<IReporter>()

    fun addReporter(reporter: IReporter) {
        if (!reporters.contains(reporter)) reporters.add(reporter)
    }

    fun report(eventName: String, event: IEvent) {
        LogPrint.d("report $eventName: $event")
        for (reporter in reporters) {
            try {
                reporter.doReport(event)
            } catch (e: JSONException) {
                LogPrint.printStackTrace(e)
            }
        }
    }

    fun reportInit(time: Long) {
        reporters.forEach { it.doReportInitEvnt(time) }
    }
}
