/*
 * Callback through which test modules push key-value results to observers.
 */
package com.bytedance.privtrust.base_component.base;

import java.util.HashMap;

public interface ITestNotify {
    void testNotify(HashMap<String, Object> dataMap);
}
