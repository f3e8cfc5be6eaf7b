/*
 * For calls made through reflection, maps the reflected Method to a sensitive API id and attaches
 * it as a SensitiveApiComponent. preInvoke parses on every reflected call. postInvoke parses only
 * when no such component exists yet, so one set before the call is kept.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.timon_monitor_api.pipeline.SensitiveApiComponent
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.sdk.utils.SensitiveAPIUtils
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import java.lang.reflect.Method
import kotlin.concurrent.read

@ComponentDeps(required = [ApiCallInfo::class])
class ReflectParserSystem : TimonSystem {
    override fun name(): String {
        return NAME
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        val apiCallInfo = entity.lock.read { entity.components[ApiCallInfo::class] as ApiCallInfo }

        if (apiCallInfo.isReflect) {
            // A reflected call whose method cannot be mapped makes this system return false
            // without adding a component.
            val sensitiveApiComponent = parseReflectInfo(apiCallInfo) ?: return false
            entity.assignComponent(sensitiveApiComponent)
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        val apiCallInfo = entity.lock.read { entity.components[ApiCallInfo::class] as ApiCallInfo }

        // The containsKey check keeps a component set in preInvoke from being parsed and assigned
        // twice.
        if (apiCallInfo.isReflect &&
            !entity.lock.read { entity.components.containsKey(SensitiveApiComponent::class) }) {
            val sensitiveApiComponent = parseReflectInfo(apiCallInfo)
            if (sensitiveApiComponent != null) {
                entity.assignComponent(sensitiveApiComponent)
                return true
            } else {
                return false
            }
        }
        return true
    }

    companion object {
        const val NAME = "ReflectParser"
        /**
         * Returns null when thisOrClass is not a Method, when the key is absent from
         * sensitiveAPIMap, or when getValidId yields null.
         */
        fun parseReflectInfo(apiCall: ApiCallInfo): SensitiveApiComponent? {
            var method: String? = null

            val thisOrClass = apiCall.thisOrClass

            if (thisOrClass is Method) {
                // The key is the declaring class name, a dot and the method name, e.g. "a.b.Foo"
                // and "bar" give "a.b.Foo.bar".
                method = thisOrClass.let { it.declaringClass.name + "." + it.name }
            }

            return method?.let { methodId ->
                SensitiveAPIUtils.getValidId(SensitiveAPIUtils.sensitiveAPIMap[methodId] as Int?)
            }?.let {
                SensitiveApiComponent(it)
            }
        }
    }
}
