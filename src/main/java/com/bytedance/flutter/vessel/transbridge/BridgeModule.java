package com.bytedance.flutter.vessel.transbridge;

import com.bytedance.transbridge.core.IBridgeContext;
import com.bytedance.transbridgefluimpl.annotations.SubMethod;
import com.bytedance.transbridgefluimpl.models.BridgeMethods;
import com.bytedance.transbridgefluimpl.models.BridgeResult;
import com.bytedance.transbridgefluimpl.util.Calls;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.EnumSet;

import io.reactivex.Single;

/**
 * A bridge module: each public @SubMethod of the subclass becomes a sub-method of the same name.
 * A synchronous one is (IBridgeContext, String, JsonObject) and returns a Single; an async one takes
 * a trailing Calls.RCallBack.
 */
public abstract class BridgeModule extends BridgeMethods.ComposeMethod {

    public BridgeModule() {
        for (final Method method : getClass().getMethods()) {
            SubMethod subMethod = method.getAnnotation(SubMethod.class);
            if (subMethod == null) {
                continue;
            }
            if (subMethod.isAsync()) {
                registerSubMethod(method.getName(), new BridgeMethods.AsyncBridgeMethod<Object>() {
                    @Override
                    public void call(IBridgeContext context, String name, JsonObject data, Calls.RCallBack<Object> result) {
                        try {
                            method.invoke(BridgeModule.this, context, name, data, result);
                        } catch (Throwable e) {
                            result.onError(e);
                        }
                    }
                });
            } else {
                registerSubMethod(method.getName(), new BridgeMethods.PublicMethod() {
                    @Override
                    public Single call(IBridgeContext context, String name, JsonObject json) {
                        try {
                            return (Single) method.invoke(BridgeModule.this, context, name, json);
                        } catch (Throwable e) {
                            return Single.just(BridgeResult.createErrorBridgeResult(e));
                        }
                    }

                    @Override
                    public EnumSet<MethodType> getType() {
                        return BridgeModule.this.getType();
                    }
                });
            }
        }
    }
}
