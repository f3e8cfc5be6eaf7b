/*
 * Lets a per-API cache processor from ShieldCache either pass a call through or answer it from its
 * cache. preInvoke looks the processor up by the API id as a string; with no processor, or a
 * suppressed one, the call proceeds. Otherwise needUpdate decides. When it is true, the call
 * proceeds with a non-blocking ShieldDecision that carries, then clears, any pending shield count.
 * When it is false, a decision built with true is stored, and when needIntercept is set a cached
 * ApiCallResult is attached. postInvoke reads that decision first and feeds the real result back
 * through onUpdateCache.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.pipeline.ApmParams
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_api.pipeline.ShieldDecision
import com.bytedance.timonbase.apicache.ApiArgs
import com.bytedance.timonbase.apicache.ShieldCache
import kotlin.concurrent.read

/**
 * 这里需要查缓存
 */
@ComponentDeps(required = [ApiCallInfo::class, ApmParams::class])
class ShieldFilterSystem : TimonSystem {

    override fun name(): String {
        return NAME
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        val newApiCallInfo = entity.lock.read {
            entity.components[ApiCallInfo::class] as ApiCallInfo
        }

        //根据信息查找缓存处理器
        val processor = ShieldCache.getInstance().getCacheProcessor(newApiCallInfo.id.toString())
        // A null processor means this API has no shield cache configured, so both hooks fall
        // through to true.
        if (processor != null) {
            if (processor.suppress) {
                //降级直接返回true
                return true
            }
            //需要更新缓存时走正常调用,否则走缓存
            val apiArgs = ApiArgs(
                newApiCallInfo.id,
                newApiCallInfo.className,
                newApiCallInfo.memberName,
                newApiCallInfo.thisOrClass,
                newApiCallInfo.parameters,
                newApiCallInfo.returnType
            )
            // The same ApiArgs built above is passed to needUpdate and, on the cached path, to
            // onGetCache, so both see identical call arguments.
            if (processor.needUpdate(apiArgs)) {
                val apmParams = entity.lock.read {
                    entity.components[ApmParams::class] as ApmParams
                }
                var decision: ShieldDecision
                //有拦截计数时写入埋点参数
                if (processor.shieldCount > 0) {
                    // Example: with shieldCount 5, the APM params get shield_count 5 and the
                    // decision carries 5, then the processor counter is set to 0 so the next
                    // report starts from zero.
                    apmParams.put("shield_count", processor.shieldCount)
                    apmParams.put("shield_strategy", processor.desc)
                    decision = ShieldDecision(
                        shouldBlock = false,
                        shieldCount = processor.shieldCount
                    )
                    //发送埋点之后重置统计数据
                    processor.shieldCount = 0
                } else {
                    decision = ShieldDecision()
                }
                //需要走正常调用流程
                entity.assignComponent(decision)
                return true
            } else {
                entity.assignComponent(ShieldDecision(true))
                //如果需要拦截
                if (processor.needIntercept) {
                    val cache = processor.onGetCache(apiArgs)
                    // Without needIntercept no result component is attached on this path, yet
                    // preInvoke still returns false.
                    entity.assignComponent(ApiCallResult(true, cache, false))
                }
                return false
            }

        }

        //不需要缓存直接走调用流程
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        //1.查看决策器,如果需要直接结束
        val decision = entity.lock.read {
            entity.components[ShieldDecision::class] as? ShieldDecision
        }
        // A null decision means preInvoke of this system stored none, which happens when there was
        // no processor or the processor was suppressed.
        if (decision?.shouldBlock == true) {
            return false
        }
        val newApiCallInfo = entity.lock.read {
            entity.components[ApiCallInfo::class] as ApiCallInfo
        }
        //根据信息查找缓存处理器
        val processor = ShieldCache.getInstance().getCacheProcessor(newApiCallInfo.id.toString())
        if (processor != null) {
            val apiArgs = ApiArgs(
                newApiCallInfo.id,
                newApiCallInfo.className,
                newApiCallInfo.memberName,
                newApiCallInfo.thisOrClass,
                newApiCallInfo.parameters,
                newApiCallInfo.returnType
            )
            //上游已有决策时直接更新缓存,否则按needUpdate判定
            if (decision != null || processor.needUpdate(apiArgs)) {
                // Any non-blocking decision, such as one from the needUpdate branch of preInvoke,
                // leads here without needUpdate being asked again.
                val callResult = entity.lock.read {
                    entity.components[ApiCallResult::class] as? ApiCallResult
                }
                //如果有数据,更新缓存
                callResult?.let {
                    processor.onUpdateCache(apiArgs, callResult.result, callResult.isOriginalCalled)
                }
                return true
            }
            // Reached only when a processor exists, no decision was stored, and needUpdate now
            // returns false.
            return false
        }

        return true
    }


    companion object {
        const val NAME = "ShieldFilter"
    }
}
