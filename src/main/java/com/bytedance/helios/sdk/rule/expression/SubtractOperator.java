/*
 * Subtracts the right operand from the left after parsing both as doubles, so 5 - 7 gives -2.0;
 * priority 600 matches addition.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator -
 */
public final class SubtractOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return Double.parseDouble(String.valueOf(left)) - Double.parseDouble(String.valueOf(right));
    }

    @Override
    public String symbol() {
        return "-";
    }

    @Override
    public int priority() {
        return 600;
    }
}
