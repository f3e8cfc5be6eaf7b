/*
 * Compares the operands as numbers parsed to doubles, so "10" >= "9" is true, unlike string order;
 * non-numeric text throws NumberFormatException.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator >=
 */
public final class GEOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return Double.parseDouble(String.valueOf(left)) >= Double.parseDouble(String.valueOf(right));
    }

    @Override
    public String symbol() {
        return ">=";
    }

    @Override
    public int priority() {
        return 500;
    }
}
