/*
 * Numeric less-or-equal on the doubles parsed from each side's string form; "3" <= "3.0" is true
 * because both parse to 3.0.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator <=
 */
public final class LEOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return Double.parseDouble(String.valueOf(left)) <= Double.parseDouble(String.valueOf(right));
    }

    @Override
    public String symbol() {
        return "<=";
    }

    @Override
    public int priority() {
        return 500;
    }
}
