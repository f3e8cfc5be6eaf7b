/*
 * Receives image monitor events and reports the extras of each loaded-image event under the
 * "image_monitor_v2" key, while network timing callbacks are accepted and ignored.
 */
package com.ss.android.init.tasks

import com.bytedance.fresco.ImageMonitorListener
import com.bytedance.fresco.MonitorReporter
import com.bytedance.fresco.NetResult
import org.json.JSONObject

/**
 * description: 图片监控信息上传
 *
 **/
class BDFrescoImageMonitorListener : ImageMonitorListener {

    override fun imageNetCallBack(
        requestStart: Long,
        requestEnd: Long,
        url: String?,
        result: NetResult?,
        e: Throwable?,
        extras: JSONObject?
    ) {

    }

    override fun onImageLoaded(isSingleImageRequest: Boolean, imageType: String?, extras: JSONObject?) {
        // The extras are passed on as received, including when they are null.
        MonitorReporter.report("image_monitor_v2", extras)

    }
}
