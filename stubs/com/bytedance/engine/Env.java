// Stand-in for the expression engine's evaluation environment (outside SDK, not served):
// the rule evaluator (com.bytedance.ruler.cel) asks it for the value of each named parameter.
package com.bytedance.engine;

public interface Env {
    /** Value of the named parameter, or null when it is unknown. */
    Object getValue(String name);
}
