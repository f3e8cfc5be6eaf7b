package com.bytedance.flutter.vessel.bridge.api.device;

import com.bytedance.flutter.vessel.host.VesselServiceRegistry;
import com.bytedance.flutter.vessel.host.api.device.IHostConnectivityService;
import com.bytedance.flutter.vessel.transbridge.BridgeModule;
import com.bytedance.transbridge.core.IBridgeContext;
import com.bytedance.transbridgefluimpl.annotations.SubMethod;
import com.bytedance.transbridgefluimpl.models.BridgeResult;
import com.google.gson.JsonObject;

import io.reactivex.Single;

/**
 * The "Connectivity" bridge module, answered by the host's IHostConnectivityService: the kind of
 * connection (wifi 0, mobile 1, none 2) and the Wi-Fi name.
 */
public class VLConnectivityBridge extends BridgeModule {

    @SubMethod
    public Single checkConnectivity(IBridgeContext context, String method, JsonObject args) {
        IHostConnectivityService service = VesselServiceRegistry.getService(IHostConnectivityService.class);
        if (service == null) {
            return BridgeResult.createSingleErrorBridgeResult("The host does not implement the interface");
        }
        JsonObject result = new JsonObject();
        result.addProperty("type", service.checkConnectivity());
        return BridgeResult.createSingleSuccessBridgeResult(result);
    }

    @SubMethod
    public Single getWifiName(IBridgeContext context, String method, JsonObject args) {
        IHostConnectivityService service = VesselServiceRegistry.getService(IHostConnectivityService.class);
        if (service == null) {
            return BridgeResult.createSingleErrorBridgeResult("The host does not implement the interface");
        }
        JsonObject result = new JsonObject();
        result.addProperty("wifiName", service.getWifiName());
        return BridgeResult.createSingleSuccessBridgeResult(result);
    }
}
