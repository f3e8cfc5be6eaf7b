/*
 * Numeric addition only: both sides are parsed as doubles, so "1" + "2" gives 3.0, never string
 * concatenation.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator +
 */
public final class PlusOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return Double.parseDouble(String.valueOf(left)) + Double.parseDouble(String.valueOf(right));
    }

    @Override
    public String symbol() {
        return "+";
    }

    @Override
    public int priority() {
        return 600;
    }
}
