/*
 * Holds a Context that callers supply through updateContext; null until then.
 */
package com.bytedance.privtrust.base_component.base;

import android.content.Context;

public class ControllerBase {
    protected Context mContext = null;

    public void updateContext(Context mContext) {
        this.mContext = mContext;
    }
}
