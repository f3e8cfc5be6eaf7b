/*
 * Sends one request for a list of resource ids and turns the JSON reply into `Resource` objects
 * for a `ResourceCallback`. The ids go to `NetWorkUtils` together with `extraMaps`. The reply body
 * is parsed, its business status is checked, and its data object is converted by
 * `json2ResourceList`.
 */
package com.bytedance.imc.resource.impl.repository

import com.bytedance.retrofit2.HttpResponse
import com.bytedance.retrofit2.ResponseCallback
import com.bytedance.imc.resource.utils.LogUtils
import com.bytedance.imc.resource.utils.NetWorkUtils
import com.bytedance.imc.resource.utils.errCode
import com.bytedance.imc.resource.utils.errMessage
import com.bytedance.imc.resource.utils.isSuccessful
import com.bytedance.imc.resource.utils.json2ResourceList
import com.bytedance.retrofit2.Call
import org.json.JSONObject

fun doRequestResourceFromResourceId(
    normalResourceList: List<String>,
    extraMaps: Map<String, String>,
    callback: ResourceCallback
) {
    // Empty input succeeds at once with an empty list and sends no request.
    if (normalResourceList.isEmpty()) {
        callback.onSucceed(emptyList())
        return
    }
    // Example: ids a and b are sent as the single string "a,b".
    NetWorkUtils.requestResourceFromResourceId(normalResourceList.joinToString(","),
        extraMaps, object : ResponseCallback<String> {
            override fun onFailure(call: Call<String>?, t: Throwable?) {
                // Transport failures use code 100000 with the throwable's message, or a fixed text
                // when the message is null.
                callback.onFailed(100000, t?.message ?: "请求异常")
                LogUtils.logD("请求资源位失败 errCode:100000, errMsg:${t?.message ?: "请求异常"}")
            }

            override fun onResponse(call: Call<String>?, response: HttpResponse<String>?) {
                // A null response fails with 100000; a successful result with no "data" object
                // succeeds with an empty list.
                response?.apply {
                    try {
                        // A body that is not a JSON object throws here, and the catch below
                        // reports it as a 100000 failure.
                        val resultObj = JSONObject(body())
                        //业务状态码异常
                        if (!resultObj.isSuccessful()) {
                            // Business failures pass the reply's own code and message through
                            // instead of 100000.
                            callback.onFailed(resultObj.errCode(), resultObj.errMessage())
                            return
                        }
                        LogUtils.logD(resultObj.toString())
                        resultObj.optJSONObject("data")?.apply {
                            callback.onSucceed(json2ResourceList(this))
                        } ?: callback.onSucceed(emptyList())
                    } catch (e: Exception) {
                        // When `e.message` is null, the failure text becomes the string "null".
                        callback.onFailed(100000, e.message.toString())
                    }
                } ?: callback.onFailed(100000, "请求异常")
            }
        })
}
