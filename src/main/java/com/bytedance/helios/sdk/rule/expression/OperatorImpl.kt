package com.bytedance.helios.sdk.rule.expression

import com.google.gson.Gson

/** The JSON reader of the `in`/`out` operators' array operands. */
val gson: Gson = Gson()

/** Every operator of the rule expressions, by symbol. */
val OPERATORS: Map<String, IOperator> = listOf(
    AndOperator(), OrOperator(), NotOperator(), LPOperator(), RPOperator(),
    PlusOperator(), SubtractOperator(), MultiplyOperator(), DivideOperator(), ModOperator(),
    GTOperator(), GEOperator(), LTOperator(), LEOperator(), InOperator(), OutOperator()
).associateBy { it.symbol() }
