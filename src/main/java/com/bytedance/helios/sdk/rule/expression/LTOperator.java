/*
 * Strict numeric less-than on parsed doubles; a null operand becomes the text "null" and throws
 * NumberFormatException.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator <
 */
public final class LTOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return Double.parseDouble(String.valueOf(left)) < Double.parseDouble((String.valueOf(right)));
    }

    @Override
    public String symbol() {
        return "<";
    }

    @Override
    public int priority() {
        return 500;
    }
}
