/*
 * Fills an entity's ApmParams with facts about a privacy API call, taken from its PrivacyEvent,
 * for reporting elsewhere in the pipeline. preInvoke writes the call's id, reflection flag, tokens
 * and thread, plus whether the call was intercepted. Only when the call was intercepted does it
 * also add four scene flags. postInvoke rewrites the basic fields. Components are read under the
 * entity's read lock, but ApmParams is written after that lock is released.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.pipeline.ApmParams
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.scene.ScenesDetector
import com.bytedance.timonbase.utils.TMThreadUtils

@ComponentDeps(required = [PrivacyEvent::class, ApmParams::class])
class ApmAddonSystem : TimonSystem {
    /**
     * PrivacyEvent and ApmParams use hard casts, so a missing one throws. ApiCallResult is
     * optional, and a null one counts as not intercepted. Always returns true.
     */
    override fun preInvoke(entity: TimonEntity): Boolean {
        val privacyEvent = entity.lock.read {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }
        val apmParams = entity.lock.read {
            entity.components[ApmParams::class] as ApmParams
        }
        val apiCallResult = entity.lock.read {
            entity.components[ApiCallResult::class] as? ApiCallResult
        }

        fillInBasicInfo(apmParams, privacyEvent)
        apmParams.put("is_intercept", if (apiCallResult?.intercept == true) 1 else 0)
        if (apiCallResult?.intercept == true) {
            apmParams.put("is_agreed_privacy", if (ScenesDetector.isAgreedPrivacy()) 1 else 0)
            apmParams.put("is_background", if (ScenesDetector.isAppBackground()) 1 else 0)
            apmParams.put("is_basic_mode", if (ScenesDetector.isBasicMode()) 1 else 0)
            apmParams.put("is_teen_mode", if (ScenesDetector.isTeenMode()) 1 else 0)
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        val apmParams = entity.lock.read {
            entity.components[ApmParams::class] as ApmParams
        }
        val privacyEvent = entity.lock.read {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }
        // Running this again makes main_thread reflect the thread running postInvoke, which may
        // not be the thread that ran preInvoke.
        fillInBasicInfo(apmParams, privacyEvent)
        return true
    }


    override fun name(): String {
        return "ApmAddonSystem"
    }

    /**
     * Booleans are stored as 1 or 0. Both tokens are stored as null when bpeaInfo is absent.
     */
    private fun fillInBasicInfo(apmParams: ApmParams, privacyEvent: PrivacyEvent) {
        apmParams.put("api_id", privacyEvent.eventId)
        apmParams.put("is_reflect", if (privacyEvent.isReflection) 1 else 0)
        apmParams.put("cert_token", privacyEvent.bpeaInfo?.certToken)
        apmParams.put("entry_token", privacyEvent.bpeaInfo?.entryToken)
        apmParams.put("main_thread", if (TMThreadUtils.isMainThread()) 1 else 0)
    }

    /**
     * Holds the read lock only while action runs. The finally block unlocks even if a cast inside
     * action throws.
     */
    private inline fun <R> java.util.concurrent.locks.ReentrantReadWriteLock.read(action: () -> R): R {
        val lock = readLock()
        lock.lock()
        try {
            return action()
        } finally {
            lock.unlock()
        }
    }


    companion object {
        const val NAME = "ApmAddonSystem"
    }
}
