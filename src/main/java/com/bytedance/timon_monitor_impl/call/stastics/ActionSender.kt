/*
 * Collects ActionData for privacy API calls and hands each one to two consumers on a dedicated
 * background thread. sendDataByApiCall stamps the data with the current time and either the given
 * id or a fresh one, posts it to a Handler, and returns the same object at once. The handler
 * passes each posted ActionData to the consumers in list order.
 */
package com.bytedance.timon_monitor_impl.call.stastics

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.bytedance.timon_monitor_impl.call.consumer.ApiCallApplogConsumer
import com.bytedance.timon_monitor_impl.call.consumer.ApiCallNpthConsumer
import com.bytedance.timon_monitor_impl.call.consumer.IApiCallConsumer
import com.bytedance.timonbase.TMLogger

/**
 * 此段代码主要用于采集 [ActionData]。通过对外的 `send` 方法将数据采集，
 * 并在后台线程中交给各个消费者处理。
 */
internal object ActionSender {

    private const val TAG = "Timon.ActionSender"

    /**
     * 隐私API
     */
    const val TYPE_PRIVACY_API = "privacy_api_call"

    /**
     * UI操作
     */
    const val TYPE_UI_ACTION = "ui_action"

    /**
     * The HandlerThread must be started before its looper is read, or no looper would be available
     * to bind the handler to.
     */
    private val handler: Handler =
        ConsumerHandler(HandlerThread("timon_action_collect", 0).let {
            it.start()
            it.looper
        }
        )

    /**
     * List order is call order: the exception-report consumer runs before the applog consumer for
     * each event.
     */
    private val consumers: List<IApiCallConsumer> = listOf(
        ApiCallNpthConsumer(),
        ApiCallApplogConsumer()
    )

    fun sendDataByApiCall(
        privacyApiData: PrivacyApiData, id: String? = null
    ): ActionData {
        val currentTime = System.currentTimeMillis()
        // With no id, ActionData generates a UUID with its dashes removed, which is 32 hex
        // characters.
        val eventData = if (id != null) {
            ActionData(
                id, TYPE_PRIVACY_API, privacyApiData, currentTime,
            )
        } else {
            ActionData(
                eventType = TYPE_PRIVACY_API, privacyApiData = privacyApiData, clientInvokeTime = currentTime,
            )
        }
        // Posting is asynchronous, and the returned object is the very one the consumers read
        // later, so changes a caller makes to it may show up in the reports.
        postActionData(eventData)
        return eventData
    }

    private fun postActionData(obj: ActionData) {
        handler.obtainMessage().let { message ->
            message.obj = obj
            handler.sendMessage(message)
        }
    }

    class ConsumerHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // One catch covers the whole loop: if the first consumer throws, the second skips that
            // event, but the worker thread keeps running.
            try {
                val action = msg.obj
                if (action is ActionData) {
                    for (it in consumers) {
                        it.handleEvent(action)
                    }
                }
            } catch (throwable: Throwable) {
                TMLogger.e(
                    TAG,
                    "Action Data Consumer Crashed",
                    throwable
                )
            }
        }
    }
}
