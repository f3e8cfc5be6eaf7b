/*
 * Unary negation: the left operand is ignored and only the right one is converted to a boolean and
 * inverted; priority 800 is the highest here.
 */
package com.bytedance.helios.sdk.rule.expression;

/**
 * Operator !
 */
public final class NotOperator extends IOperator {
    @Override
    public Object execute(Object left, Object right) {
        return !ParserExecutor.INSTANCE.transformValueToBoolean(right);
    }

    @Override
    public String symbol() {
        return "!";
    }

    @Override
    public int priority() {
        return 800;
    }
}
