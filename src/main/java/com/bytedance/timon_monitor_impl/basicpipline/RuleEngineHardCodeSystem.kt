/*
 * Validates a sensitive API call against the rule engine before and after it runs, and turns a
 * matching rule into an intercept or into trace data. Both hooks return false when
 * IRulerBusinessService cannot be found. Otherwise they validate RuleValidateParams.params and
 * pass the result to handleResponse. preInvoke looks for a "fuse" action. On a match, handleFuse
 * assigns the intercept result and a new TraceInfo is attached. postInvoke looks for a "report"
 * action and adds the rule JSON and hit rules to any existing TraceInfo.
 */
package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.timon_monitor_api.pipeline.RuleValidateParams
import com.bytedance.timon_monitor_api.pipeline.TraceInfo

import com.bytedance.timonbase.service.TimonServiceLocator as ServiceLocator

import com.bytedance.ruler.model.RuleModel
import com.bytedance.ruler.model.ValidateResult

import android.util.Log

import com.bytedance.helios.api.config.ReturnConfig
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.sdk.utils.GsonUtils
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon.ruler.adapter.impl.IRulerBusinessService
import com.bytedance.timon.ruler.adapter.impl.IRulerHardCodeValidatorService
import com.bytedance.timonbase.TMInjection
import com.google.gson.JsonObject

@ComponentDeps(required = [RuleValidateParams::class])
object RuleEngineHardCodeSystem : TimonSystem {

    /**
     * Resolved once on first access; if the validator service is missing, the literal fallback is
     * used.
     */
    val GUARD: String by lazy {
        (ServiceLocator.getInstance().getService(IRulerHardCodeValidatorService::class.java) as IRulerHardCodeValidatorService?)?.guardSource
            ?: "guard"
    }
    val GUARD_FUSE: String by lazy {
        (ServiceLocator.getInstance().getService(IRulerHardCodeValidatorService::class.java) as IRulerHardCodeValidatorService?)?.fuseSource
            ?: "guard_fuse"
    }
    const val SOURCE = "source"
    const val API_ID = "api_id"
    const val PERMISSION_TYPE = "permission_type"
    const val DATA_TYPES = "data_types"
    const val IS_PAIR_NOT_CLOSE = "is_pair_not_close"
    const val IS_PAIR_DELAY_CLOSE = "is_pair_delay_close"
    /**
     * Kotlin's lazy caches a null result too, so if the service is absent on first access it stays
     * null for the object's lifetime.
     */
    val rulerService: IRulerBusinessService? by lazy {
        ServiceLocator.getInstance()
            .getService(IRulerBusinessService::class.java) as IRulerBusinessService?
    }

    override fun postInvoke(entity: TimonEntity):Boolean {
        Log.d("Timon", "Timon Basic Mode $NAME postInvoke, Id:${entity.getComponentOrNull<ApiCallInfo>()?.id}")
        if (rulerService == null) return false
        Log.d(
            "Timon",
            "Timon Basic Mode $NAME postInvoke-rulerService!=null, Id:${entity.getComponentOrNull<ApiCallInfo>()?.id}"
        )
        val ruleParams = entity.getComponent<RuleValidateParams>()
        val hRes = rulerService!!.validate(ruleParams.params)
        // With isCache false, only report actions match, so no fuse or intercept happens here; a
        // non-null rule makes this hook return true.
        return handleResponse(
            entity,
            ruleParams.apiId,
            false, hRes,
            ruleParams.pnsTag
        )?.apply{
            // Inside apply, this is the matched RuleModel serialised with Gson; when no TraceInfo
            // exists, nothing is recorded but the hook still returns true.
            var traceInfo: TraceInfo? = entity.getComponentOrNull<TraceInfo>()
            traceInfo?.exceptionName = "SensitiveApiException"
            traceInfo?.startedExtraInfo?.add(TMInjection.gson.toJson(this))
            traceInfo?.warningTypes?.addAll(hRes.hitRules)
        } != null
    }

    override fun preInvoke(entity: TimonEntity):Boolean {
        Log.d("Timon", "Timon Basic Mode $NAME preInvoke, Id:${entity.getComponentOrNull<ApiCallInfo>()?.id}")
        if (rulerService == null) return false
        Log.d(
            "Timon",
            "Timon Basic Mode $NAME preInvoke-rulerService!=null, Id:${entity.getComponentOrNull<ApiCallInfo>()?.id}"
        )
        val ruleParams = entity.getComponent<RuleValidateParams>()
        val hRes = rulerService!!.validate(ruleParams.params)
        return handleResponse(entity, ruleParams.apiId, true, hRes, ruleParams.returnValue)?.run {
            val throwable = Throwable("SensitiveApiInterceptException")
            val apiCallInfo = entity.getComponent<ApiCallInfo>()
            var reportTag: String? = null
            val className = apiCallInfo.className
            if (className != null) {
                // For className "a/b/Foo" and memberName "bar" this yields "Foo_bar_Detected"; a
                // name without '/' gives lastIndexOf -1 and so keeps the whole name, and a null
                // className leaves reportTag null.
                reportTag = className.substring(className.lastIndexOf('/') + 1, className.length)
                reportTag = "${reportTag}_${apiCallInfo.memberName}_Detected"
            }
            // String concatenation turns a null permissionType into "PnS-null".
            val eventName = "PnS-" + ruleParams.permissionType
            val threadName = Thread.currentThread().name
            val extra = mutableSetOf(TMInjection.gson.toJson(this))
            val actions = hRes.hitRules.toMutableList()
            // The new TraceInfo starts with empty custom and filter maps, which
            // NpthReportSystem.buildContextData can fill.
            entity.assignComponent(
                TraceInfo(
                    throwable, eventName, threadName,
                    mutableMapOf(), mutableMapOf(),
                    reportTag = reportTag,
                    exceptionName = "SensitiveApiInterceptException",
                    startedExtraInfo = extra,
                    warningTypes = actions
                )
            )
            // The value only makes run's result non-null, so the hook returns true whenever a fuse
            // rule matched.
            true

        } != null
    }

    override fun name(): String {
        return NAME
    }

    /**
     * Expects a conclusion such as {"action":"fuse","fuse_result":{"1001":"<ReturnConfig JSON>"}}
     * keyed by the API id as a string; a missing or blank entry still reaches InterceptUtil with a
     * null config, while a non-object fuse_result makes Gson's asJsonObject throw.
     */
    private fun handleFuse(entity: TimonEntity,type:Int,_fuseResult: JsonObject?,pAndSTag: String?) {
        val fuseResult = _fuseResult?.get("fuse_result")
        val fuseResultRealValue = fuseResult?.asJsonObject
        val returnConfigRaw = fuseResultRealValue?.get(type.toString())?.asString
        val returnConfig = if (returnConfigRaw.isNullOrBlank()) null else {
            GsonUtils.fromJson(returnConfigRaw, ReturnConfig::class.java)
        }
        entity.assignComponent(InterceptUtil.handleInterceptResult(type, returnConfig,pAndSTag))
    }

    /**
     * @param isCache 为 true 时匹配 fuse 动作并执行熔断，否则匹配 report 动作
     * @return 命中对应动作的规则时返回该规则数据，否则返回null。
     * */
    fun handleResponse(entity: TimonEntity,type:Int,isCache: Boolean, response: ValidateResult,pAndSTag: String?): RuleModel? {
        // Results are ignored unless the overall code is 0 and at least one rule was hit.
        if (response.code == 0 && response.hitRules.isNotEmpty()) {
            if (response.results.isNotEmpty()) {
                val list = response.results
                val actionStr = if (isCache) "fuse" else "report"
                for (ptr in list) {
                    val _dataRes = ptr.ruleModel
                    val k = ptr.conclusion?.asJsonObject
                    // A null conclusion or a missing action key yields null, which never matches;
                    // a conclusion that is not a JSON object makes asJsonObject throw.
                    val action = k?.get("action")?.asString

                    // Results are scanned in order and the first one that passes wins; later
                    // matches are never handled, and fuse runs for that one only.
                    if (ptr.code == 0 && _dataRes != null && action == actionStr) {
                        if (isCache){
                            handleFuse(entity,type,k,pAndSTag)
                        }
                        return _dataRes
                    }
                }
            }
        }
        return null
    }

    /**
     * Used in the log lines of both hooks and returned by name().
     */
    const val NAME = "RuleEngineHardCodeSystem"
}
