/*
 * Context for calls that arrive with no view: it keeps only the reply object, and any attempt to
 * get the view throws, including through the inherited sendEvent.
 */
package com.bytedance.transbridgefluimpl.spec.flutter;

import O5.c_2;

import android.view.View;

public class FlutterBridgeGlobalContext extends FlutterBridgeContext {

    public FlutterBridgeGlobalContext(c_2.d result) {
        super(null, result);
    }

    @Override
    public View getView() {
        // Thrown to stop view-based work such as the inherited sendEvent in a context that was
        // built without a view.
        throw new IllegalArgumentException("Global Context Cannot get View.");
    }
}
