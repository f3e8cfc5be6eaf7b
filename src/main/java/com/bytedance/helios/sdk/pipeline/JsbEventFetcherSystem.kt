package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

/**
 * Marks events whose call came from a web page's JavaScript bridge (a JavascriptInterface method
 * or the WebView's bridge thread on the stack) with `startedExtraInfo["jsb"]`.
 */
@ComponentDeps(required = [PrivacyEvent::class])
class JsbEventFetcherSystem : TimonSystem {
    override fun postInvoke(entity: TimonEntity): Boolean {
        val event = entity.getComponent<PrivacyEvent>()
        val stack = (event.throwable ?: event.eventCallThrowable)?.stackTrace ?: return true
        if (event.eventThreadName == "JavaBridge" || stack.any { it.className.startsWith("org.chromium.content.browser") }) {
            event.startedExtraInfo["jsb"] = true
        }
        return true
    }

    override fun name(): String = NAME

    companion object {
        const val NAME = "JsbEventFetcherSystem"
    }
}
