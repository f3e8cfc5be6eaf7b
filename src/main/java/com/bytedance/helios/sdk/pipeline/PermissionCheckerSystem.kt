/*
 * Fills permission details into an entity's PrivacyEvent, and both preInvoke and postInvoke run
 * the same routine. The routine stops unless the permissionCheckReport setting is on and
 * permissionResult still holds -3, so the first hook that finds an API config does the work and
 * the other returns false. Permission names come from the SensitiveAPIUtils config for the
 * eventId, and the Application context is checked against them.
 */
package com.bytedance.helios.sdk.pipeline

import android.app.Application
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.utils.EventPermissionUtils
import com.bytedance.helios.sdk.utils.SensitiveAPIUtils
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import kotlin.concurrent.withLock

@ComponentDeps(required = [PrivacyEvent::class])
class PermissionCheckerSystem(private val context: Application) : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean {
        return tryFillPermissionInfo(entity)
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        return tryFillPermissionInfo(entity)
    }

    private fun tryFillPermissionInfo(entity: TimonEntity):Boolean {
        val heliosEnv = HeliosEnvImpl.get()

        if (!heliosEnv.settings.permissionCheckReport) {
            return false
        }

        // The read lock covers only the component lookup; the event's fields are written after the
        // lock is released.
        val event = entity.lock.readLock().withLock {
            entity.components[PrivacyEvent::class] as PrivacyEvent
        }

        // prevent multiple assign
        if (event.permissionResult != -3) {
            return false
        }

        // check if we have permission
        val apiConfig = SensitiveAPIUtils.getConfig(event.eventId)
        if(apiConfig != null) {
            event.permissionNames = apiConfig.permissions.toList()

            // With permissionMode 1 the check passes if any listed permission is held, and any
            // other mode needs all of them; an empty or null list stores -4 without checking.
            event.permissionResult = if(!event.permissionNames.isNullOrEmpty()) {
                if(apiConfig.permissionMode == 1) {
                    EventPermissionUtils.checkAnyOfSelfPermissions(context, apiConfig.permissions)
                }else {
                    EventPermissionUtils.checkAllOfSelfPermissions(context, apiConfig.permissions)
                }
            }else {
                -4
            }
            return true
        }
        return false
    }

    override fun name(): String {
        return NAME
    }

    companion object {
        const val NAME = "PermissionCheckerSystem"
    }
}
