/*
 * Wraps one bridge call's view and reply object so that the invoked bridge method can answer,
 * reach the calling view and send events. The callback method maps the result code onto the
 * reply's success, error or notImplemented call. Events go through BridgeHost.sendEvent with the
 * view from getView.
 */
package com.bytedance.transbridgefluimpl.spec.flutter;

import O5.c_2;

import android.view.View;

import com.bytedance.transbridge.core.IBridgeContext;
import com.bytedance.transbridge.core.IBridgeResult;
import com.bytedance.transbridgefluimpl.host.BridgeHost;
import com.google.gson.JsonElement;

import java.lang.ref.WeakReference;

public class FlutterBridgeContext implements IBridgeContext {

    private static final int TYPE_FLUTTER = 3;

    private c_2.d mResult;
    /**
     * Held weakly so this context does not keep the view alive; getView returns null once the view
     * has been collected.
     */
    private WeakReference<View> mView;

    public FlutterBridgeContext(View view, c_2.d result) {
        mView = new WeakReference<>(view);
        mResult = result;
    }

    @Override
    public void callback(IBridgeResult result) {
        // 1: 成功, 0: 失败, -2: 方法未实现；其他结果码不回传
        switch (result.code()) {
            case 1: {
                //根据结果的type类型来回传json或者map类型的数据
                if (result.type().contains(IBridgeResult.ResultType.JSON)) {
                    mResult.success(result.toJson());
                } else {
                    mResult.success(result.toMap());
                }
                break;
            }
            case 0: {
                // Since this branch only runs for code 0, the error code string sent is always
                // "0".
                mResult.error(String.valueOf(result.code()), result.message(), null);
                break;
            }
            case -2: {
                mResult.notImplemented();
                break;
            }
        }
    }

    @Override
    public View getView() {
        return mView.get();
    }

    @Override
    public void sendEvent(String eventName, JsonElement data) {
        // CHECKSTYLE:OFF
        BridgeHost.sendEvent(getView(), eventName, data);
        // CHECKSTYLE:ON
    }

    @Override
    public int getType() {
        return TYPE_FLUTTER;
    }
}
