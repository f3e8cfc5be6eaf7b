/*
 * Checks privacy events against rule configs from the Helios settings by evaluating string
 * expressions. onNewSettings rebuilds the map of named conditions, keyed by "$"-prefixed names.
 * validateRules resolves the ApiInfo entries for an event, binds those conditions and the
 * environment lookups as closures, and evaluates each config's effect and condition expressions.
 * Hits are recorded on the event's controlExtra. In block mode the first hit triggers interception
 * and ends the scan.
 */
package com.bytedance.helios.sdk.engine

import android.os.Build
import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.Logger
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.host.IEngineManager
import com.bytedance.helios.sdk.DetectionManager
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.rule.RuleChangeSubject
import com.bytedance.helios.sdk.rule.condition.BackgroundCondition
import com.bytedance.helios.sdk.rule.condition.ConditionDef
import com.bytedance.helios.sdk.rule.condition.FrequencyCondition
import com.bytedance.helios.sdk.rule.condition.ParameterCondition
import com.bytedance.helios.sdk.rule.condition.SceneCondition
import com.bytedance.helios.sdk.rule.degrade.InterceptUtil
import com.bytedance.helios.sdk.rule.expression.ParserExecutor

object LegacyEngineManager : IEngineManager {

    /**
     * The values are lambdas, so each evaluation reads the current environment instead of a value
     * captured at init; null strings become "".
     */
    private val baseExpressionEnv: Map<String, Any> = mapOf(
        "\$region" to { HeliosEnvImpl.get().userRegion ?: "" },
        "\$channel" to { HeliosEnvImpl.get().channel ?: "" },
        "\$version_code" to { HeliosEnvImpl.get().appVersionCode },
        "\$device_id" to { HeliosEnvImpl.get().deviceId ?: "" },
        "\$os_version" to { Build.VERSION.SDK_INT },
        "\$first_start" to { HeliosEnvImpl.get().isFirstStart },
        "\$app_id" to { HeliosEnvImpl.get().appId }
    )
    /**
     * Replaced as a whole in onNewSettings rather than edited in place.
     */
    private var conditions: Map<String, ConditionDef> = mutableMapOf()
    /**
     * This instance is built with true and is used only for the block-mode parameter check.
     */
    private val blockParameterCondition = ParameterCondition(true)

    private fun getApiInfoList(
        apiId: Int,
        resourceId: String? = null
    ) : List<ApiInfo> {
        // The detection config's resourceId wins. The caller's value is used only when there is no
        // config or its resourceId is null; for example, config null and caller "x" gives "x".
        val currentResourceId = DetectionManager.getApiConfig(apiId)?.resourceId ?: resourceId
        // An ApiInfo matches by api id, or by resource id when that id is not blank. If nothing
        // matches, the default ApiInfo is the only entry, so the list is never empty.
        return HeliosEnvImpl.get().settings.apiConfig.apiInfoList.filter {
            it.apiIds.contains(apiId) || (
                    !currentResourceId.isNullOrBlank() && it.resourceIds.contains(currentResourceId)
            )
        }.ifEmpty {
            listOf(HeliosEnvImpl.get().settings.apiConfig.defaultApiInfo)
        }
    }

    override fun onNewSettings(newSettings: SettingsModel) {
        val newMap = mutableMapOf<String, ConditionDef>()
        // Entries for default rules are written after settings rules, so a default rule replaces a
        // settings rule with the same name.
        HeliosEnvImpl.get().settings.ruleInfoList.forEach { rule ->
            newMap["\$${rule.name}"] = SceneCondition(rule.name)
        }
        HeliosEnvImpl.get().defaultRuleInfo.also { defaultRuleMap ->
            defaultRuleMap.entries.forEach { entry ->
                newMap["\$${entry.key}"] = SceneCondition(entry.key)
            }
        }
        // Built-in conditions are added last, so they overwrite any rule whose "$" key is the same
        // as one of theirs.
        BackgroundCondition().also {
            newMap["\$${it.name()}"] = it
        }
        FrequencyCondition().also {
            newMap["\$${it.name()}"] = it
        }
        ParameterCondition(false).also {
            newMap["\$${it.name()}"] = it
        }
        conditions = newMap

        // Only rules whose registerType is "auto" are notified, and only after the new condition
        // map is in place.
        HeliosEnvImpl.get().settings.ruleInfoList.filter {
            it.registerType == "auto"
        }.forEach {
            RuleChangeSubject.notify(it)
        }
    }

    override fun type(): String {
        return "legacy_engine"
    }

    override fun validateRules(event: PrivacyEvent, isBlock: Boolean): Boolean {
        var isHitRule = false
        val apiInfoList = getApiInfoList(event.eventId, event.resourceId)
        for (apiInfo in apiInfoList) {
            // A fresh copy is made for each ApiInfo, so the condition closures below capture that
            // apiInfo.
            val expressionEnv = baseExpressionEnv.toMutableMap()
            conditions.entries.forEach {
                expressionEnv[it.key] = {
                    it.value.satisfied(event, apiInfo)
                }
            }
            val configs = if (isBlock) {
                apiInfo.blockConfigs
            } else {
                apiInfo.monitorConfigs
            }
            for (config in configs) {

                val isEffectConfig = ParserExecutor.getParseExecuteResult(config.effectExpression, expressionEnv)
                Logger.i(
                    "Helios-Control-Api",
                    "${type()} validateRules isBlock=$isBlock isEffectConfig=$isEffectConfig effectExpression=${config.effectExpression} id=${event.eventId} startedTime=${event.startedTime}"
                )
                // Before the first onNewSettings the map is empty, so every config is skipped and
                // the method returns false.
                if (!isEffectConfig || conditions.isEmpty()) {
                    continue
                }
                // These are set before the condition check, so controlExtra can still hold a
                // config that did not hit.
                event.controlExtra.apiInfo = apiInfo
                event.controlExtra.controlConfig = config
                // here we parse and execute the condition expression
                val isCondition = ParserExecutor.getParseExecuteResult(config.conditionExpression, expressionEnv)
                Logger.i(
                    "Helios-Control-Api",
                    "${type()} validateRules isBlock=$isBlock isCondition=$isCondition conditionExpression=${config.conditionExpression} id=${event.eventId} startedTime=${event.startedTime}"
                )
                if (!isCondition) {
                    continue
                }
                isHitRule = true
                // Monitor mode keeps scanning and collects every matching config across all
                // ApiInfo entries.
                if (!isBlock) {
                    event.controlExtra.hitControlConfigs.add(config)
                    continue
                }

                event.controlExtra.hitControlConfigs.add(config)
                // For these two event ids with a "parameter" warning, the block-mode condition is
                // run and its Boolean result is discarded.
                if (event.eventId == 102600 || event.eventId == 102601) {
                    if (event.warningTypes.contains("parameter")) {
                        blockParameterCondition.satisfied(event, apiInfo)
                    }
                }
                // This reads returnConfig from the apiInfo stored just above.
                val result = (event.controlExtra.apiInfo as ApiInfo?)?.returnConfig
                //本地做最后的拦截
                InterceptUtil.handleInterceptResult(event, result)
                // Block mode stops at the first hit, and the check after this loop also ends the
                // outer loop.
                break
            }
            if (isBlock && isHitRule) {
                break
            }
        }
        return isHitRule
    }
}
