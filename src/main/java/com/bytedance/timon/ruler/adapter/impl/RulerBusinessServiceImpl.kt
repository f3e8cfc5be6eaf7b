package com.bytedance.timon.ruler.adapter.impl

import com.bytedance.ruler.Ruler
import com.bytedance.ruler.cel.RuleFunction
import com.bytedance.ruler.cel.RuleOperator
import com.bytedance.ruler.model.ValidateResult
import com.bytedance.ruler.param.ParamGetter
import com.bytedance.ruler.strategy.StrategyCenter
import com.bytedance.timon.ruler.adapter.ParamGetterInitializer
import com.bytedance.timon.ruler.adapter.StrategyCenterInitializer
import com.bytedance.timon.ruler.adapter.provider.STRATEGY_CONFIG_KEY
import com.bytedance.timon.ruler.adapter.provider.STRATEGY_FILE_NAME
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.config.TMConfigService
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

/**
 * The rule engine behind the pipeline. Made on first lookup, it registers the app-state params
 * and loads the strategies (the bundled asset, then the "ruler" settings).
 */
@ServiceImpl
class RulerBusinessServiceImpl : IRulerBusinessService {

    init {
        ParamGetterInitializer.init()
        TMEnv.application?.let { app ->
            StrategyCenterInitializer.init(app, STRATEGY_FILE_NAME) {
                TMConfigService.getConfigJson(STRATEGY_CONFIG_KEY)?.toString()
            }
        }
    }

    override fun addFunction(function: RuleFunction) = Ruler.addFunction(function)

    override fun addOperator(operator: RuleOperator) = Ruler.addOperator(operator)

    override fun registerParamGetter(paramGetter: ParamGetter) = Ruler.registerParamGetter(paramGetter)

    override fun validate(params: Map<String, *>): ValidateResult = Ruler.validate(params)

    override val strategySignature: String
        get() = StrategyCenter.getSignature()
}
