/*
 * Switches a shield cache processor into and out of a suppressed mode based on the app mode,
 * before the call runs. Suppression starts when an ApiCallResult already marked as intercepted
 * exists but the processor does not need interception; the current app mode is then remembered. A
 * suppressed processor is released once ScenesDetector reports a different mode. Any intercepted
 * result is also written to the processor's cache with isOriginalCalled false, and both hooks
 * return true in every case.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.apicache.ApiArgs
import com.bytedance.timonbase.apicache.ShieldCache
import com.bytedance.timonbase.scene.ScenesDetector
import kotlin.concurrent.read

class ShieldSuppressSystem:TimonSystem {
    override fun name(): String {
        return NAME
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        val newApiCallInfo = entity.lock.read {
            entity.components[ApiCallInfo::class] as ApiCallInfo
        }
        //根据信息查找缓存处理器
        val processor = ShieldCache.getInstance().getCacheProcessor(newApiCallInfo.id.toString())
        if (processor != null) {
            //降级判定
            val result = entity.lock.read {
                entity.components[ApiCallResult::class] as? ApiCallResult
            }
            // Setting suppress here makes ShieldFilterSystem.preInvoke let the call through
            // without consulting needUpdate or the cache.
            if (result?.intercept == true && !processor.needIntercept) {
                processor.apply {
                    this.suppress = true
                    this.appMode = ScenesDetector.getAppMode()
                }
            } else if (processor.suppress && (ScenesDetector.getAppMode() != processor.appMode)) {
                //应用模式变化后恢复原状
                processor.suppress = false
            }
            // This runs even right after suppression is switched on, so the intercepted value
            // still reaches the cache.
            if (result?.intercept == true) {
                val arg = ApiArgs(
                    newApiCallInfo.id,
                    newApiCallInfo.className,
                    newApiCallInfo.memberName,
                    newApiCallInfo.thisOrClass,
                    newApiCallInfo.parameters,
                    newApiCallInfo.returnType
                )
                processor.onUpdateCache(arg, result.result, false)
            }
            return true
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        return super.postInvoke(entity)
    }

    companion object {
        const val NAME = "ShieldDowngrade"
    }
}
