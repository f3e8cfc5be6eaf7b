/*
 * Before and after each call, attaches a new ExtraParamsComponent filled from
 * TMDataCollector.extraParamsBuilder(), so the params sit on the entity ahead of later use. Each
 * hook builds a fresh component rather than reusing one. The declared PrivacyEvent dependency is
 * not read here, and both hooks return true.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.timon_monitor_api.pipeline.ExtraParamsComponent
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.report.TMDataCollector

/**
 * 仅仅用来提早将Ruler里面需要的ExtraParams获取到，不需要组装数据，只是提早放在entity组件里面
 */
@ComponentDeps(required = [PrivacyEvent::class])
class RulerParamGetEarlierSystem : TimonSystem {

    override fun name(): String {
        return RulerParamGetEarlierSystem::class.simpleName.toString()
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        entity.assignComponent(ExtraParamsComponent().apply {
            putAll(TMDataCollector.extraParamsBuilder())
        })
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        entity.assignComponent(ExtraParamsComponent().apply {
            putAll(TMDataCollector.extraParamsBuilder())
        })
        return true
    }
}
