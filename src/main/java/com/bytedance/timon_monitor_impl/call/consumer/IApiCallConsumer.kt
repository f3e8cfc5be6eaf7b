package com.bytedance.timon_monitor_impl.call.consumer

import com.bytedance.timon_monitor_impl.call.stastics.ActionData

/** Receives each collected [ActionData] on the action sender's background thread. */
interface IApiCallConsumer {
    fun handleEvent(actionData: ActionData)
}
