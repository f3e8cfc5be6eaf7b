/*
 * Connects ProcessKiller to the Timon lifecycle. The service is always enabled, and ProcessKiller
 * is initialized with the Application in one of two places: directly in init when
 * TMEnv.enableDelayInit is off, or later in delayAsyncInit from TMEnv.application. Both paths wrap
 * the call in runCatching, so any exception from ProcessKiller is dropped instead of reaching the
 * host. Apart from configKey and enable, the other hooks either return the interface defaults or
 * are empty.
 */
package com.bytedance.bdauditsdkbase

import android.app.Application
import com.bytedance.timonbase.ITMLifecycleService
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMInitialExtra
import com.bytedance.timonbase.utils.EnumUtils
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import processkiller.ProcessKiller

@ServiceImpl
class TimonProcessKillerLifecycleService : ITMLifecycleService {

    override fun configKey(): String {
        return "anti_survival_switch"
    }

    override fun defaultWorkType(): EnumUtils.WorkType {
        return super.defaultWorkType()
    }

    override fun enable(): Boolean {
        return true
    }

    override fun init(
        vid: Int,
        channelId: String,
        deviceIdGetter: () -> String?,
        context: Application,
        extra: TMInitialExtra?
    ) {
        // When delayed init is on, setup is left to delayAsyncInit.
        if (!TMEnv.enableDelayInit) {
            kotlin.runCatching { ProcessKiller.instance.init(context) }
        }
    }

    override fun delayAsyncInit() {
        kotlin.runCatching {
            // Nothing is initialized if TMEnv.application is still null at this point.
            TMEnv.application?.let { app ->
                ProcessKiller.instance.init(app)
            }
        }
    }

    override fun release() {
    }

    override fun priority(): EnumUtils.Priority {
        return super.priority()
    }

    override fun type(): EnumUtils.WorkType {
        return super.type()
    }

    override fun onConfigUpdate() {

    }

    override fun updateInitConfig() {
        super.updateInitConfig()
    }

    companion object {

        @Volatile
        private var instance: TimonProcessKillerLifecycleService? = null

        @JvmStatic
        fun getInstance(): TimonProcessKillerLifecycleService {
            // Double-checked locking: the volatile field lets callers skip the lock once it is
            // set, and the second check stops two threads from creating two instances.
            if (instance == null) {
                synchronized(TimonProcessKillerLifecycleService::class.java) {
                    if (instance == null) {
                        instance = TimonProcessKillerLifecycleService()
                    }
                }
            }
            return instance!!
        }
    }
}
