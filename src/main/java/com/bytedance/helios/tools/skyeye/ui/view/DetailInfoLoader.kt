package com.bytedance.helios.tools.skyeye.ui.view

import com.bytedance.helios.tools.skyeye.model.LocalLogStore
import com.bytedance.helios.tools.skyeye.ui.model.DetailInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Fills DetailInfoActivity with the keys and values of the log named by its "id" extra. Empty
 * values are left out, except for the event id.
 */
class DetailInfoLoader(private val activity: DetailInfoActivity) : Runnable {
    override fun run() {
        val log = LocalLogStore.get(activity).get(DetailInfoActivity.`access$getItemId$p`(activity)) ?: return
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(log.calledTime))
        val rows = listOf(
            "eventId" to log.eventId,
            "method" to log.method,
            "permissionType" to log.permissionType,
            "eventType" to log.eventType,
            "actionType" to log.actionTypeName,
            "permissionResult" to log.permissionResult.toString(),
            "calledTime" to time,
            "triggerScene" to log.triggerScene,
            "currentPage" to log.currentPage,
            "pageStack" to log.pageStack,
            "threadName" to log.threadName,
            "isReflection" to log.isReflection.toString(),
            "warningTypes" to log.warningTypes,
            "hitSample" to log.hitSample.toString(),
            "startedExtraInfo" to log.startedExtraInfo,
            "callStackStr" to log.callStackStr
        )
        val emptyValues = DetailInfoActivity.`access$getEmptyValues$cp`()
        val keepKeys = DetailInfoActivity.`access$getEventIdKeys$cp`()
        @Suppress("UNCHECKED_CAST")
        val dataList = DetailInfoActivity.`access$getDataList$p`(activity) as ArrayList<DetailInfo>
        dataList.clear()
        for ((key, value) in rows) {
            if (value !in emptyValues || key in keepKeys) dataList.add(DetailInfo(key, value))
        }
        DetailInfoActivity.`access$getAdapter$p`(activity)?.notifyDataSetChanged()
    }
}
