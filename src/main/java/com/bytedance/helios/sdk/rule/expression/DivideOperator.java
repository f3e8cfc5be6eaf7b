/*
 * Divides the doubles parsed from each operand's string form, so 7 / 2 gives 3.5, and a zero
 * divisor yields Infinity or NaN instead of throwing.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator /
 */
public final class DivideOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return Double.parseDouble(String.valueOf(left)) / Double.parseDouble(String.valueOf(right));
    }

    @Override
    public String symbol() {
        return "/";
    }

    @Override
    public int priority() {
        return 700;
    }
}
