package com.bytedance.ruler.cel;

/** A binary operator that rule expressions write as a word between two operands (a name b). */
public abstract class RuleOperator {
    private final String symbol;

    protected RuleOperator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public abstract Object execute(Object left, Object right);
}
