/*
 * Multiplies the doubles parsed from both operands' string forms; 2 * 3 yields 6.0, a Double
 * rather than an integer, at priority 700 like / and %.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator *
 */
public final class MultiplyOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return Double.parseDouble(String.valueOf(left)) * Double.parseDouble(String.valueOf(right));
    }

    @Override
    public String symbol() {
        return "*";
    }

    @Override
    public int priority() {
        return 700;
    }
}
