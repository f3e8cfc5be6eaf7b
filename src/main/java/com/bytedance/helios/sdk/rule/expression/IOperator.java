/*
 * Base for expression operators; parenthesis operators keep the null-returning default execute.
 */
package com.bytedance.helios.sdk.rule.expression;

public abstract class IOperator {

    public Object execute(Object left, Object right) {
        return null;
    }

    public abstract String symbol();

    public abstract int priority();
}
