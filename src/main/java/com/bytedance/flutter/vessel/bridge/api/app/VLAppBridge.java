/*
 * Bridge module answering app-level sub-methods from Flutter: whether a package is installed, the
 * host's common app info, opening an app by schema or package name, and forwarding a named call to
 * the host. The synchronous methods wrap their work in try/catch and turn any Throwable into an
 * error result carrying its message. invokeNative is asynchronous and answers through its callback
 * instead.
 */
package com.bytedance.flutter.vessel.bridge.api.app;

import android.text.TextUtils;

import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.flutter.vessel.VesselManager;
import com.bytedance.flutter.vessel.common.VesselRuntimeException;
import com.bytedance.flutter.vessel.host.VesselServiceRegistry;
import com.bytedance.flutter.vessel.host.api.IHostInvokeService;
import com.bytedance.flutter.vessel.host.api.IHostRouteService;
import com.bytedance.flutter.vessel.transbridge.BridgeModule;
import com.bytedance.flutter.vessel.utils.GsonUtils;
import com.bytedance.flutter.vessel.utils.Utils;
import com.bytedance.transbridge.core.IBridgeContext;
import com.bytedance.transbridgefluimpl.annotations.SubMethod;
import com.bytedance.transbridgefluimpl.models.BridgeResult;
import com.bytedance.transbridgefluimpl.util.Calls;
import com.google.gson.JsonObject;

import io.reactivex.Single;

public class VLAppBridge extends BridgeModule {

    @SubMethod
    public Single checkAppInstalled(IBridgeContext context, String method, JsonObject args) {
        try {
            JsonObject result ;
            // A missing pkgName makes get return null, and the resulting NullPointerException is
            // caught below and returned as an error result.
            String pkg = args.get("pkgName").getAsString();
            // An empty package name is rejected before any lookup with "Parameter abnormal".
            if (TextUtils.isEmpty(pkg)) {
                return BridgeResult.createSingleErrorBridgeResult("Parameter abnormal");
            }
            boolean installed = Utils.isAppInstalled(VesselManager.getInstance().getContext(), pkg);
            result = new JsonObject();
            result.addProperty("installed", installed);
            return BridgeResult.createSingleSuccessBridgeResult(result);
        } catch (Throwable throwable) {
            return BridgeResult.createSingleErrorBridgeResult(throwable.getMessage());
        }
    }

    @SubMethod
    public Single getAppInfo(IBridgeContext context, String method, JsonObject args) {
        try {
            // Turns the common app info into a JsonObject so the debugMode field can be added before
            // returning.
            JsonObject hostAppInfo = GsonUtils.fromJson(GsonUtils.toJsonElement(VesselEnvironment.getCommonAppInfo()),
                    JsonObject.class);
            hostAppInfo.addProperty("debugMode", VesselEnvironment.isApkDebuggable());
            return BridgeResult.createSingleSuccessBridgeResult(hostAppInfo);
        } catch (Throwable throwable) {
            return BridgeResult.createSingleErrorBridgeResult(throwable.getMessage());
        }
    }


    @SubMethod
    public Single openApp(IBridgeContext context, String methodCall, JsonObject jsonArray) {
        try {
            // Both keys are optional; the call fails only when schema and pkgName are both absent
            // or empty.
            String schema = jsonArray.has("schema") ? jsonArray.get("schema").getAsString() : null;
            String pkg = jsonArray.has("pkgName") ? jsonArray.get("pkgName").getAsString() : null;
            if (TextUtils.isEmpty(schema) && TextUtils.isEmpty(pkg)) {
                return BridgeResult.createSingleErrorBridgeResult("Parameter abnormal");
            }
            IHostRouteService hostRouteService = VesselServiceRegistry.getService(IHostRouteService.class);
            // Opening an app depends on a host-provided route service; without one the call
            // returns an error rather than throwing.
            if (hostRouteService == null) {
                return BridgeResult.createSingleErrorBridgeResult("The host does not implement the interface");
            }
            // The package name stands in as the schema when schema is empty: {"pkgName":"x"} leads
            // to handleSchema(context, "x", null).
            if (TextUtils.isEmpty(schema)) {
                schema = pkg;
            }
            boolean result = hostRouteService.handleSchema(VesselManager.getInstance().getContext(), schema, null);
            JsonObject resultObj = new JsonObject();
            // The boolean from handleSchema is returned as "result", so false still arrives as a
            // success result.
            resultObj.addProperty("result", result);
            return BridgeResult.createSingleSuccessBridgeResult(resultObj);
        } catch (Throwable throwable) {
            return BridgeResult.createSingleErrorBridgeResult(throwable.getMessage());
        }
    }

    /**
     * Async: the result goes through callBack, not a return value: the missing-service error, or
     * success once the host took the call.
     */
    @SubMethod(isAsync = true)
    public void invokeNative(IBridgeContext context, final String method, JsonObject jsonArray,
                             final Calls.RCallBack<String> callBack) {
        // These lines are not in a try block, so a missing methodName throws out of this method
        // instead of reaching callBack.
        String nativeName = jsonArray.get("methodName").getAsString();
        // args may be any JsonElement, or null when absent, and is handed to the host service
        // unchanged.
        com.google.gson.JsonElement args = jsonArray.get("args");
        IHostInvokeService hostInvokeService = VesselServiceRegistry.getService(IHostInvokeService.class);
        if (hostInvokeService == null) {
            callBack.onError(new VesselRuntimeException("The host does not implement the interface"));
            return;
        }
        hostInvokeService.invokeNative(nativeName, args);
        callBack.onSuccess(BridgeResult.MESSAGE_SUCCESS);
    }
}
