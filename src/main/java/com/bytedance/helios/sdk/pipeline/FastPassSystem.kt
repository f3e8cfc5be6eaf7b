package com.bytedance.helios.sdk.pipeline

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

/** Lets a call into the pipeline only while monitoring is on. */
@ComponentDeps(required = [ApiCallInfo::class])
class FastPassSystem : TimonSystem {
    override fun preInvoke(entity: TimonEntity): Boolean = HeliosEnvImpl.get().isEnabled()

    override fun postInvoke(entity: TimonEntity): Boolean = HeliosEnvImpl.get().isEnabled()

    override fun name(): String = NAME

    companion object {
        const val NAME = "FastPassSystem"
    }
}
