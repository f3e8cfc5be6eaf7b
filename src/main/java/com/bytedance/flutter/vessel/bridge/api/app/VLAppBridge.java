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
import com.google.gson.k_2;

import pj.h_2;

/**
 * Synchronous sub-methods never throw to the caller. Any Throwable becomes an error result
 * carrying its message.
 */
public class VLAppBridge extends BridgeModule {

    @SubMethod
    public h_2 checkAppInstalled(IBridgeContext context, String method, k_2 args) {
        try {
            k_2 result ;
            String pkg = args.w("pkgName").m();
            // Empty names get a fixed message instead of an exception text.
            if (TextUtils.isEmpty(pkg)) {
                return BridgeResult.createSingleErrorBridgeResult("Parameter abnormal");
            }
            boolean installed = Utils.isAppInstalled(VesselManager.getInstance().getContext(), pkg);
            result = new k_2();
            result.s("installed", installed);
            return BridgeResult.createSingleSuccessBridgeResult(result);
        } catch (Throwable throwable) {
            return BridgeResult.createSingleErrorBridgeResult(throwable.getMessage());
        }
    }

    @SubMethod
    public h_2 getAppInfo(IBridgeContext context, String method, k_2 args) {
        try {
            // Turns the common app info into a k_2 so the debugMode field can be added before
            // returning.
            k_2 hostAppInfo = GsonUtils.fromJson(GsonUtils.toJsonElement(VesselEnvironment.getCommonAppInfo()),
                    k_2.class);
            hostAppInfo.s("debugMode", VesselEnvironment.isApkDebuggable());
            return BridgeResult.createSingleSuccessBridgeResult(hostAppInfo);
        } catch (Throwable throwable) {
            return BridgeResult.createSingleErrorBridgeResult(throwable.getMessage());
        }
    }


    @SubMethod
    public h_2 openApp(IBridgeContext context, String methodCall, k_2 jsonArray) {
        try {
            String schema = jsonArray.w("schema").m();
            String pkg = jsonArray.w("pkgName").m();
            // Either field is enough. Only when both are empty is the call rejected.
            if (TextUtils.isEmpty(schema) && TextUtils.isEmpty(pkg)) {
                return BridgeResult.createSingleErrorBridgeResult("Parameter abnormal");
            }
            IHostRouteService hostRouteService = VesselServiceRegistry.getService(IHostRouteService.class);
            // Checked before routing so a missing host service gives a clear error.
            if (hostRouteService == null) {
                return BridgeResult.createSingleErrorBridgeResult("The host does not implement the interface");
            }
            // schema takes precedence. Otherwise the package name is handed to handleSchema in its
            // place.
            if (TextUtils.isEmpty(schema)) {
                schema = pkg;
            }
            boolean result = hostRouteService.handleSchema(VesselManager.getInstance().getContext(), schema, null);
            k_2 resultObj = new k_2();
            resultObj.s("result", result);
            return BridgeResult.createSingleSuccessBridgeResult(resultObj);
        } catch (Throwable throwable) {
            return BridgeResult.createSingleErrorBridgeResult(throwable.getMessage());
        }
    }

    /**
     * Async: the result goes through callBack, not a return value. Here callBack is used only for
     * the missing-service error.
     */
    @SubMethod(isAsync = true)
    public void invokeNative(IBridgeContext context, final String method, k_2 jsonArray,
                             final Calls.RCallBack<String> callBack) {
        String nativeName = jsonArray.w("methodName").m();
        com.google.gson.h_2 args = jsonArray.w("args");
        IHostInvokeService hostInvokeService = VesselServiceRegistry.getService(IHostInvokeService.class);
        if (hostInvokeService == null) {
            callBack.onError(new VesselRuntimeException("The host does not implement the interface"));
            return;
        }
        // args is forwarded to the host exactly as received, whatever JSON value it holds.
        hostInvokeService.invokeNative(nativeName, args);
    }
}
