/*
 * Attaches a caller token to each pipeline entity, with the same steps before and after the call.
 * The token comes from the top of TimonTokenStack if present, else from an AutoToken component. If
 * neither exists, both hooks return true without changes. When the entity holds a PrivacyEvent,
 * the token fills its bpeaInfo only while that is still null, so an earlier token is kept.
 * Otherwise an ApiSourceTokenComponent carrying the token is assigned.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.helios.api.consumer.BPEAInfo
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_api.pipeline.ApiSourceTokenComponent
import com.bytedance.timon_monitor_api.pipeline.AutoToken
import com.bytedance.timonbase.TimonTokenStack
import kotlin.concurrent.read

@ComponentDeps(optional = [PrivacyEvent::class])
class TimonTokenSystem : TimonSystem {
    override fun name(): String = NAME

    override fun preInvoke(entity: TimonEntity): Boolean {
        val timonToken = getTimonToken(entity) ?: return true
        // 注册bpea token
        val isExistPrivacyEvent = entity.lock.read {
            entity.components.containsKey(PrivacyEvent::class)
        }
        if (isExistPrivacyEvent) {
            val event = entity.lock.read {
                entity.components[PrivacyEvent::class] as PrivacyEvent
            }
            if (event.bpeaInfo == null) {
                event.bpeaInfo = BPEAInfo(timonToken)
            }
        } else {
            entity.assignComponent(ApiSourceTokenComponent(timonToken))
        }

        return true
    }

    /**
     * Runs the same steps as preInvoke; because bpeaInfo is set only when null, this pass does not
     * overwrite a token stored by preInvoke.
     */
    override fun postInvoke(entity: TimonEntity): Boolean {
        // 注册bpea token
        val timonToken = getTimonToken(entity) ?: return true
        // 注册bpea token
        val isExistPrivacyEvent = entity.lock.read {
            entity.components.containsKey(PrivacyEvent::class)
        }
        if (isExistPrivacyEvent) {
            val event = entity.lock.read {
                entity.components[PrivacyEvent::class] as PrivacyEvent
            }
            if (event.bpeaInfo == null) {
                event.bpeaInfo = BPEAInfo(timonToken)
            }
        } else {
            entity.assignComponent(ApiSourceTokenComponent(timonToken))
        }
        return true
    }

    private fun getTimonToken(entity: TimonEntity): String? {
        //1.先Timon自己的Token
        val TimonToken = TimonTokenStack.currentToken()?.value
        if (TimonToken != null) {
            return TimonToken
        }
        val isExistSampleToken = entity.lock.read {
            entity.components.containsKey(AutoToken::class)
        }
        if (isExistSampleToken) {
            val timonToken = entity.lock.read {
                entity.components[AutoToken::class] as AutoToken
            }
            return timonToken.token()
        }
        return null
    }

    companion object {
        const val NAME = "TimonTokenSystem"
    }
}
