/*
 * Integer remainder on operands parsed as longs, so 7 % 3 gives 1, "7.5" throws
 * NumberFormatException and a zero divisor throws ArithmeticException.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator %
 */
public final class ModOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return Long.parseLong(String.valueOf(left)) % Long.parseLong((String.valueOf(right)));
    }

    @Override
    public String symbol() {
        return "%";
    }

    @Override
    public int priority() {
        return 700;
    }
}
