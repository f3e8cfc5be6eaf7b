/*
 * Connects the permission keeper to the lifecycle service framework. During init it reads the
 * "permission_keeper" config and parses it into PermissionKeeperManager.configs. It loads scene
 * data only when scene checks are on, then initializes the manager and copies the hint flags.
 * Last, it registers the calendar store and logger. A parse failure is reported as a monitor
 * event, and init goes on with whatever value configs already held. The framework gets instances
 * through a lazily created, double-checked singleton.
 */
package com.bytedance.timon.permission_keeper

import android.app.Application
import com.bytedance.timon.calendar.TimonCalendarManager
import com.bytedance.timon.permission_keeper.calendar.TimonAppLogCalendarLogger
import com.bytedance.timon.permission_keeper.calendar.TimonKevaCalendarStore
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.scene_store.SceneStore
import com.bytedance.timonbase.ITMLifecycleService
import com.bytedance.timonbase.TMInitialExtra
import com.bytedance.timonbase.TMInjection
import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonbase.report.TMDataCollector
import com.bytedance.timonbase.utils.EnumUtils
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import org.json.JSONObject

@ServiceImpl
class PermissionKeeperLifecycle : ITMLifecycleService {

    override fun configKey() = "permission_keeper"

    /**
     * Short-circuits, so the interface's default check runs only when the manager flag is on.
     */
    override fun enable() = PermissionKeeperManager.enable && super.enable()

    override fun priority() = EnumUtils.Priority.HIGH

    override fun init(
        index: Int,
        channelId: String,
        deviceIdGetter: () -> String?,
        context: Application,
        extra: TMInitialExtra?
    ) {
        val configJson = TMConfigService.getConfigJson(configKey())
        // Only an explicit false stops init. A null config, or one with no "enable" key, lets init
        // continue.
        if (configJson?.get("enable")?.asBoolean == false) {
            return
        }

        // A malformed config must not abort init. The failure is reported and configs keeps its
        // earlier value.
        runCatching {
            PermissionKeeperManager.configs = TMInjection.gson.fromJson(
                configJson,
                PermissionKeeperManager.Config::class.java
            )
        }.onFailure {
            val issue = it
            val params = JSONObject().apply {
                put("msg", issue.message)
                put("json_config", configJson)
            }
            TMDataCollector.reportMonitorEvent("timon_permission_issue", null, null, params)
        }

        // Scene data is loaded only when the parsed config has sceneEnable set, and this runs
        // before PermissionKeeperManager.init.
        PermissionKeeperManager.configs?.takeIf { it.sceneEnable }?.apply {
            SceneStore.initialData(this)
        }

        // With null configs, scene checks and fuse are off and permission hints stay switched on.
        PermissionKeeperManager.init(
            context = context,
            permissionHintSwitch = true,
            scenePermissionSwitch = PermissionKeeperManager.configs?.sceneEnable ?: false,
            fuseUnauthorizedEnable = PermissionKeeperManager.configs?.fuseUnauthorizedEnable ?: false
        )
        PermissionKeeperManager.newPermissionHintEnable =
            PermissionKeeperManager.configs?.newPermissionHintEnable ?: false
        // When configs is null the two hint flags get opposite defaults: newPermissionHintEnable
        // becomes false and alwaysShowPermissionHint becomes true.
        PermissionKeeperManager.alwaysShowPermissionHint =
            PermissionKeeperManager.configs?.alwaysShowPermissionHint ?: true
        TimonCalendarManager.registerCalendarStore(TimonKevaCalendarStore, context)
        TimonCalendarManager.registerCalendarLogger(TimonAppLogCalendarLogger)
    }

    override fun onConfigUpdate() {
    }

    override fun release() {
    }

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var singletonServiceImplInstanceOfSPI: PermissionKeeperLifecycle? = null

        @JvmStatic
        fun createNewServiceImplInstanceForSPI(): PermissionKeeperLifecycle? {
            // The outer check skips locking once the instance exists. The inner check inside the
            // lock stops two racing threads from each creating one.
            if (singletonServiceImplInstanceOfSPI == null) {
                synchronized(PermissionKeeperLifecycle::class.java) {
                    if (singletonServiceImplInstanceOfSPI == null) {
                        singletonServiceImplInstanceOfSPI = PermissionKeeperLifecycle()
                    }
                }
            }
            return singletonServiceImplInstanceOfSPI
        }
    }
}
