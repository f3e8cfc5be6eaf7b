package com.bytedance.timon.ruler.adapter.impl

import com.bytedance.ruler.cel.RuleFunction
import com.bytedance.ruler.cel.RuleOperator
import com.bytedance.ruler.model.ValidateResult
import com.bytedance.ruler.param.ParamGetter

/** The rule engine as the monitor pipeline uses it. */
interface IRulerBusinessService {
    fun addFunction(function: RuleFunction)

    fun addOperator(operator: RuleOperator)

    fun registerParamGetter(paramGetter: ParamGetter)

    fun validate(params: Map<String, *>): ValidateResult

    /** MD5 of the strategy config in force. */
    val strategySignature: String
}
