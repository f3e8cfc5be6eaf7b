/*
 * Exposes BoeManager's environment queries and toggles to Flutter as bridge sub-methods. Each
 * method logs its name, makes one BoeManager call, and returns a Single carrying either the
 * boolean answer or JsonNull. The setters depend on BoeManager to persist the change and post the
 * matching env-change event back to Flutter.
 */
package com.bytedance.mpaas.boe;

import com.bytedance.flutter.vessel.transbridge.BridgeModule;
import com.bytedance.transbridge.core.IBridgeContext;
import com.bytedance.transbridgefluimpl.annotations.SubMethod;
import com.bytedance.transbridgefluimpl.models.BridgeResult;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import com.bytedance.common.utility.Logger;

import io.reactivex.Single;

public class BoeBridge extends BridgeModule {

    private static final String TAG = "BoeBridge";

    @SubMethod
    public Single isBoe(IBridgeContext iBridgeContext, String s, JsonObject jsonObject) {
        Logger.log(TAG, "isBoe");
        return BridgeResult.createSingleSuccessBridgeResult(BoeManager.isBoe());
    }

    @SubMethod
    public Single setBoeEnv(IBridgeContext iBridgeContext, String s, JsonObject jsonObject) {
        Logger.log(TAG, "setBoeEnv");
        // This expects a payload shaped like {"params":{"env":"..."}}. A missing params object or
        // env key makes this line throw before BoeManager is reached.
        BoeManager.setBoeEnv(jsonObject.getAsJsonObject("params").get("env").getAsString());
        return BridgeResult.createSingleSuccessBridgeResult(JsonNull.INSTANCE);
    }

    @SubMethod
    public Single setBoeFlag(IBridgeContext iBridgeContext, String s, JsonObject jsonObject) {
        Logger.log(TAG, "setBoeFlag");
        // Besides creating the flag file, this switches the pay server type and the IMC resource
        // SDK and notifies Flutter.
        BoeManager.setBoeFlag();
        return BridgeResult.createSingleSuccessBridgeResult(JsonNull.INSTANCE);
    }

    @SubMethod
    public Single unsetBoeFlag(IBridgeContext iBridgeContext, String s, JsonObject jsonObject) {
        Logger.log(TAG, "unsetBoeFlag");
        BoeManager.unsetBoeFlag();
        return BridgeResult.createSingleSuccessBridgeResult(JsonNull.INSTANCE);
    }

    @SubMethod
    public Single isPpe(IBridgeContext iBridgeContext, String s, JsonObject jsonObject) {
        Logger.log(TAG, "isPpe");
        // The PPE state is read from the Keva store, while BOE is judged by a flag file.
        return BridgeResult.createSingleSuccessBridgeResult(BoeManager.isPpe());
    }

    @SubMethod
    public Single setPpeEnv(IBridgeContext iBridgeContext, String s, JsonObject jsonObject) {
        Logger.log(TAG, "setPpeEnv");
        // Uses the same params.env payload shape as setBoeEnv.
        BoeManager.setPpeEnv(jsonObject.getAsJsonObject("params").get("env").getAsString());
        return BridgeResult.createSingleSuccessBridgeResult(JsonNull.INSTANCE);
    }

    @SubMethod
    public Single setPpeFlag(IBridgeContext iBridgeContext, String s, JsonObject jsonObject) {
        Logger.log(TAG, "setPpeFlag");
        // This only stores the Keva flag and notifies Flutter; unlike the BOE toggle, it switches
        // no other SDK.
        BoeManager.setPpeFlag();
        return BridgeResult.createSingleSuccessBridgeResult(JsonNull.INSTANCE);
    }

    @SubMethod
    public Single unsetPpeFlag(IBridgeContext iBridgeContext, String s, JsonObject jsonObject) {
        Logger.log(TAG, "unsetPpeFlag");
        BoeManager.unsetPpeFlag();
        return BridgeResult.createSingleSuccessBridgeResult(JsonNull.INSTANCE);
    }
}
