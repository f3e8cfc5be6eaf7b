/*
 * Sends a statistics record for a monitored API call on both sides of the call, built by
 * ApiStatisticsEventHandler from the entity's PrivacyEvent. Each record also takes the hash token
 * and extra params from optional components, while its UI action, scene and JSB fields are set to
 * null. ActionSender sends the record. The first send on an entity has no EventIdComponent, so it
 * gets a new data id, which is then stored as that component. Later sends on the same entity pass
 * that id, which links the pre-call record to the post-call one. Events whose controlExtra has a
 * clipboard_suite key are skipped entirely.
 */
package com.bytedance.timon_monitor_impl.pipeline

import android.content.Context
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_impl.call.stastics.ActionSender
import com.bytedance.timon_monitor_impl.call.stastics.ApiStatisticsEventHandler
import com.bytedance.timon_monitor_api.pipeline.EventIdComponent
import com.bytedance.timon_monitor_api.pipeline.ExtraParamsComponent
import com.bytedance.timon_monitor_api.pipeline.HashTokenComponent
import com.bytedance.timon_monitor_api.pipeline.JsbInfoComponent
import com.bytedance.timon_monitor_api.pipeline.SceneComponent
import com.bytedance.timon_monitor_api.pipeline.UiActionComponent
import com.bytedance.timon_monitor_api.pipeline.UiWorkerComponent
import java.util.LinkedHashMap
import kotlin.concurrent.read

/**
 * The declared dependency matches the hard cast in both methods, which throws if no PrivacyEvent
 * is present.
 */
@ComponentDeps(required = [PrivacyEvent::class])
class ApiStatisticSystem(private val context: Context): TimonSystem {
    companion object {
        const val NAME = "ApiStatisticSystem"
    }

    override fun name(): String {
        return NAME
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        val event = entity.lock.read {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }
        // 检查 clipboard_suite action ，如果命中 action 则不上报
        if(event.controlExtra.extra.contains("clipboard_suite")){
            return true
        }
        // setup data
        val data = ApiStatisticsEventHandler.handleEventInner(context, event, true)
        // The safe cast means a missing token component leaves hash_token null instead of failing.
        data.hash_token = entity.lock.read {
            entity.components[HashTokenComponent::class] as? HashTokenComponent
        }?.hashToken
        entity.lock.read {
            entity.components[UiActionComponent::class]
        }
        data.ui_actions = null
        entity.lock.read {
            entity.components[UiActionComponent::class]
        }
        data.related_ui_action = null
        entity.lock.read {
            entity.components[SceneComponent::class]
        }
        data.scene_id = null
        entity.lock.read {
            entity.components[JsbInfoComponent::class]
        }
        // When a full stack was captured, the short stack is emptied so the record carries only
        // one of them.
        if(data.full_stack.isNotEmpty()) {
            data.stack = ""
        }
        // Missing params fall back to a new empty map, so extra_params is never null; otherwise
        // the component's own map is attached, not a copy.
        val params = entity.lock.read {
            entity.components[ExtraParamsComponent::class] as? ExtraParamsComponent
        }?.let {
            it.params
        } ?: LinkedHashMap<String, Any?>()
        data.extra_params = params
        entity.lock.read {
            entity.components[JsbInfoComponent::class]
        }
        data.jsb_info = null
        entity.lock.read {
            entity.components[UiWorkerComponent::class]
        }


        // push event
        val actionInEntity = entity.lock.read {
            entity.components[EventIdComponent::class] as? EventIdComponent
        }
        val eventId = actionInEntity?.eventId
        // eventId is null on the first send, and the returned id then becomes the entity's event
        // id. For example, if preInvoke gets id 7, postInvoke later sends with eventId 7.
        val dataId = ActionSender.sendDataByApiCall(data, eventId).id
        // Only the first id is written, so an id already put on this event's controlExtra is kept.
        if(event.controlExtra.extra.contains("action_data_id").not()) {
            event.controlExtra.extra.put("action_data_id", dataId)
        }
        // The component is stored only when absent, so the first sender's id stays the one shared
        // by later sends.
        if(actionInEntity == null) {
            entity.assignComponent(EventIdComponent(dataId))
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        val event = entity.lock.read {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }
        // 检查 clipboard_suite action ，如果命中 action 则不上报
        if(event.controlExtra.extra.contains("clipboard_suite")){
            return true
        }
        // setup data
        val data = ApiStatisticsEventHandler.handleEventInner(context, event, false)
        data.hash_token = entity.lock.read {
            entity.components[HashTokenComponent::class] as? HashTokenComponent
        }?.hashToken
        // Only the post-call record carries the token type; it stays null when the component or
        // its type is missing.
        data.hash_token_type = entity.lock.read {
            entity.components[HashTokenComponent::class] as? HashTokenComponent
        }?.type?.typeValue
        entity.lock.read {
            entity.components[UiActionComponent::class]
        }
        data.ui_actions = null
        entity.lock.read {
            entity.components[UiActionComponent::class]
        }
        data.related_ui_action = null
        entity.lock.read {
            entity.components[SceneComponent::class]
        }
        data.scene_id = null
        entity.lock.read {
            entity.components[JsbInfoComponent::class]
        }
        if(data.full_stack.isNotEmpty()) {
            data.stack = ""
        }
        val params = entity.lock.read {
            entity.components[ExtraParamsComponent::class] as? ExtraParamsComponent
        }?.let {
            it.params
        } ?: LinkedHashMap<String, Any?>()
        data.extra_params = params
        entity.lock.read {
            entity.components[JsbInfoComponent::class]
        }
        data.jsb_info = null
        entity.lock.read {
            entity.components[UiWorkerComponent::class]
        }


        // push event
        val actionInEntity = entity.lock.read {
            entity.components[EventIdComponent::class] as? EventIdComponent
        }
        val eventId = actionInEntity?.eventId
        // When preInvoke has already run on this entity, actionInEntity holds its id, so this
        // record is sent under the same event id.
        val dataId = ActionSender.sendDataByApiCall(data, eventId).id
        if(event.controlExtra.extra.contains("action_data_id").not()) {
            event.controlExtra.extra.put("action_data_id", dataId)
        }
        if(actionInEntity == null) {
            entity.assignComponent(EventIdComponent(dataId))
        }
        // The method returns true on every path, whether the record was sent or skipped.
        return true
    }

}
