/*
 * Returns a Boolean from a numeric greater-than on the doubles parsed from each operand's string
 * form; all four comparison operators share priority 500.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator >
 */
public final class GTOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return Double.parseDouble(String.valueOf(left)) > Double.parseDouble(String.valueOf(right));
    }

    @Override
    public String symbol() {
        return ">";
    }

    @Override
    public int priority() {
        return 500;
    }
}
