/*
 * Asks the environment's optional skip filter whether to drop a PrivacyEvent, once before the call
 * with true as the second argument and once after with false. Each hook returns false only when
 * the filter exists and reports a skip.
 */
package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import kotlin.concurrent.withLock

@ComponentDeps(required = [PrivacyEvent::class])
class SkipFilterSystem : TimonSystem {

    override fun preInvoke(entity: TimonEntity): Boolean {
        val event = entity.lock.readLock().withLock {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }

        // With no filter installed the safe call yields null, the comparison with true fails, and
        // the hook returns true.
        return HeliosEnvImpl.get().skipFilter?.doEventSkip(event, true) != true
    }


    override fun postInvoke(entity: TimonEntity): Boolean {
        val event = entity.lock.readLock().withLock {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }

        return HeliosEnvImpl.get().skipFilter?.doEventSkip(event, false) != true
    }

    override fun name(): String {
        return NAME
    }

    companion object {
        const val NAME = "SkipFilter"
    }
}
