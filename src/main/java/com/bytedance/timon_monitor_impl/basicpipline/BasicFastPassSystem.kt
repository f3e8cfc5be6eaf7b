/*
 * A pipeline step whose preInvoke result follows the global fuse switch and whose postInvoke
 * result samples calls by the millisecond clock.
 */
package com.bytedance.timon_monitor_impl.basicpipline

import android.os.SystemClock
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.pipeline.TimonBasicModeCenter

@ComponentDeps(required = [ApiCallInfo::class])
class BasicFastPassSystem : TimonSystem {

    companion object {
        const val NAME = "BasicFastPass"
        /**
         * Read once when the companion is initialized, so later changes to postSampleRate are not
         * seen.
         */
        private val POST_INVOKE_SAMPLER_RATE = TimonBasicModeCenter.postSampleRate
    }

    override fun name() = NAME

    override fun preInvoke(entity: TimonEntity): Boolean {
        return TimonBasicModeCenter.isFuse
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        // True when elapsedRealtime is a multiple of the rate; with rate 100 that is about one
        // call in 100.
        return SystemClock.elapsedRealtime() % POST_INVOKE_SAMPLER_RATE == 0L
    }

}
