/*
 * Boolean AND over operands converted by ParserExecutor.INSTANCE; priority 300 ranks above ||
 * (200) and below the comparisons (500).
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator &&
 */
public final class AndOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        ParserExecutor executor = ParserExecutor.INSTANCE;
        // Java's && skips converting the right operand once the left one converts to false.
        return executor.transformValueToBoolean(left) && executor.transformValueToBoolean(right);
    }

    @Override
    public String symbol() {
        return "&&";
    }

    @Override
    public int priority() {
        return 300;
    }
}
