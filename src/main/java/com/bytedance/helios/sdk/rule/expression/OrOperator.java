/*
 * Boolean OR over operands converted by ParserExecutor.INSTANCE; priority 200 ranks below &&
 * (300).
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator ||
 */
public final class OrOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        ParserExecutor executor = ParserExecutor.INSTANCE;
        // When the left operand converts to true, the right one is never converted.
        return executor.transformValueToBoolean(left) || executor.transformValueToBoolean(right);
    }

    @Override
    public String symbol() {
        return "||";
    }

    @Override
    public int priority() {
        return 200;
    }
}
