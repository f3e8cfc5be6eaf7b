/*
 * Runs the resource request on a background thread and returns its outcome to the caller on the
 * main thread. The inner callback wraps the caller's callback: it posts each result to the main
 * thread and also logs failures.
 */
package com.bytedance.imc.resource.impl.repository

import com.bytedance.imc.resource.model.Resource
import com.bytedance.imc.resource.utils.LogUtils
import com.bytedance.imc.resource.utils.postInBackgroundThread
import com.bytedance.imc.resource.utils.postInMainThread

fun doResourceRequest(ids: List<String>, callBack: ResourceCallback, extraMaps: Map<String, String>) {
    postInBackgroundThread {
        doRequestResourceFromResourceId(ids, extraMaps, object : ResourceCallback {
            override fun onFailed(errorCode: Int, errorMsg: String) {
                postInMainThread {
                    callBack.onFailed(errorCode, errorMsg)
                }
                LogUtils.logD("拉取资源位失败,errCode:$errorCode,errMsg:$errorMsg")
            }

            override fun onSucceed(resources: List<Resource>) {
                postInMainThread {
                    callBack.onSucceed(resources)
                }
            }
        })
    }
}
