/*
 * Adds reporting fields to the entity's ApmParams for each call that reaches this system, reading
 * each component under its own acquisition of the entity's read lock. ApiCallInfo and ApmParams
 * are declared required and are cast without a null check. The system name, sensitive-API, token
 * and result components are optional. All the work is in preInvoke, which always returns true;
 * postInvoke always returns false.
 */
package com.bytedance.timon_monitor_impl.fuse

import com.bytedance.timon_monitor_api.pipeline.ApiSourceTokenComponent
import com.bytedance.timon_monitor_api.pipeline.SensitiveApiComponent
import com.bytedance.timon_monitor_api.pipeline.SystemNameComponent
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.pipeline.ApmParams
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import kotlin.concurrent.withLock

@ComponentDeps(required = [ApiCallInfo::class, ApmParams::class])
class ApmFuseAddonSystem : TimonSystem {

    companion object {
        const val NAME = "ApmFuseAddonSystem"
    }

    override fun name(): String = NAME

    override fun preInvoke(entity: TimonEntity): Boolean {
        val systemName = entity.lock.readLock().withLock {
            entity.components[SystemNameComponent::class] as? SystemNameComponent
        }
        val apiInfo = entity.lock.readLock().withLock {
            entity.components[ApiCallInfo::class] as ApiCallInfo
        }
        val sensitiveApi = entity.lock.readLock().withLock {
            entity.components[SensitiveApiComponent::class] as? SensitiveApiComponent
        }
        // The sensitive-API id takes precedence over the raw call id, so a SensitiveApiComponent
        // changes the reported api_id.
        val apiId = sensitiveApi?.apiId ?: apiInfo.id
        val token = entity.lock.readLock().withLock {
            entity.components[ApiSourceTokenComponent::class] as? ApiSourceTokenComponent
        }?.token
        val apmParams = entity.lock.readLock().withLock {
            entity.components[ApmParams::class] as ApmParams
        }
        val result = entity.lock.readLock().withLock {
            entity.components[ApiCallResult::class] as? ApiCallResult
        }
        // A missing result component counts as not intercepted and reports 0.
        apmParams.put("is_intercept", if (result?.intercept == true) 1 else 0)
        apmParams.put("pipeline_name", "TimonFusePipeline")
        apmParams.put("api_id", apiId.toString())
        apmParams.put("token", token)
        // fuse_system is written for an intercepted call even with no SystemNameComponent, in
        // which case the value put is null.
        if (result?.intercept == true || !(systemName?.systemName.isNullOrEmpty())) {
            apmParams.put("fuse_system", systemName?.systemName)
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        return false
    }
}
