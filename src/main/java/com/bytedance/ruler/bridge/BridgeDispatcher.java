package com.bytedance.ruler.bridge;

import android.util.Log;

import com.bytedance.ruler.Ruler;
import com.bytedance.ruler.bridge.model.BridgeRequest;
import com.bytedance.ruler.model.ValidateResult;

import java.util.HashMap;
import java.util.Map;

/** Checks a hybrid bridge call against the rules, with its name, type and app id as params. */
public final class BridgeDispatcher {
    private BridgeDispatcher() {
    }

    public static ValidateResult dispatch(BridgeRequest request) {
        Map<String, Object> params = new HashMap<>();
        if (request.getParams() != null) {
            params.putAll(request.getParams());
        }
        params.put("bridge_name", request.getBridgeName());
        params.put("bridge_type", request.getType() != null ? request.getType().name() : null);
        params.put("app_id", request.getAppId());
        params.put("url", request.getUrl());
        params.put("container_id", request.getContainerId());
        ValidateResult result = Ruler.validate(params);
        Log.d("RulerBridge", request.getBridgeName() + " hit " + result.getHitRules());
        return result;
    }
}
