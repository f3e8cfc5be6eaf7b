/*
 * Registers bridge methods in the shared Bridges registry, pushes native events to Flutter bridge
 * hosts, and wires each new engine binding to a method channel. Handlers are registered by class,
 * by class plus instance for ComposeMethod types, or as ready instances, and registerGlobalMethods
 * adds the built-in set once, guarded by a static flag. registerNewPlugin builds the channel, its
 * adapter and a FlutterBridgeImpl delegated to the activity's content view or globally, attaches
 * the route, video and monitor plugins, and returns a holder. getVesselPluginHolder reads that
 * holder back through the registered VesselPlugin.
 */
package com.bytedance.flutter.vessel.bridge;

import android.view.View;

import com.bytedance.flutter.vessel.bridge.api.app.VLAppBridge;
import com.bytedance.flutter.vessel.bridge.api.business.VLPayBridge;
import com.bytedance.flutter.vessel.bridge.api.business.VLScanCodeBridge;
import com.bytedance.flutter.vessel.bridge.api.business.VLShareBridge;
import com.bytedance.flutter.vessel.bridge.api.business.VLUserBridge;
import com.bytedance.flutter.vessel.bridge.api.device.VLConnectivityBridge;
import com.bytedance.flutter.vessel.bridge.api.device.VLDeviceBridge;
import com.bytedance.flutter.vessel.bridge.api.device.VLDeviceOrientationBridge;
import com.bytedance.flutter.vessel.bridge.api.device.VLLocationBridge;
import com.bytedance.flutter.vessel.bridge.api.device.VLScreenBridge;
import com.bytedance.flutter.vessel.bridge.api.log.VLALogBridge;
import com.bytedance.flutter.vessel.bridge.api.monitor.VLMonitorBridge;
import com.bytedance.flutter.vessel.bridge.api.monitor.VLTrackBridge;
import com.bytedance.flutter.vessel.bridge.api.network.VLDownloadBridge;
import com.bytedance.flutter.vessel.bridge.api.network.VLNetworkBridge;
import com.bytedance.flutter.vessel.bridge.api.network.VLUploadBridge;
import com.bytedance.flutter.vessel.bridge.api.package_manager.VLPackageManagerBridge;
import com.bytedance.flutter.vessel.bridge.api.settings.VLSettingsBridge;
import com.bytedance.flutter.vessel.bridge.api.storage.VLStorageBridge;
import com.bytedance.flutter.vessel.bridge.api.ui.VLUIBridge;
import com.bytedance.flutter.vessel.bridge.api.websocket.VLWebSocketBridge;
import com.bytedance.flutter.vessel.bridge.extension.error.VLErrorTraceBridge;
import com.bytedance.flutter.vessel.component.image.VLImageBridge;
import com.bytedance.flutter.vessel.component.video.VLVideoBridge;
import com.bytedance.flutter.vessel.monitor.MonitorPlugin;
import com.bytedance.flutter.vessel.route.RouteAppPlugin;
import com.bytedance.flutter.vessel.transbridge.integrete.GsonMethodCodec;
import com.bytedance.flutter.vessel.transbridge.integrete.VesselFlutterAdapter;
import com.bytedance.flutter.vessel.transbridge.integrete.VesselMethodCallHandler;
import com.bytedance.flutter.vessel.utils.ThreadUtil;
import com.bytedance.transbridge.core.IBridgeHost;
import com.bytedance.transbridge.core.IBridgeMethod;
import com.bytedance.transbridgefluimpl.Bridges;
import com.bytedance.transbridgefluimpl.models.BridgeMethods;
import com.bytedance.transbridgefluimpl.spec.flutter.FlutterBridgeHost;
import com.bytedance.transbridgefluimpl.spec.flutter.FlutterBridgeImpl;
import com.google.gson.JsonElement;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class VesselBridgeManager {

    public static final String PLUGIN_NAME = "com.bytedance.flutter.vessel.bridge.VesselPlugin";
    /**
     * Both ends of a MethodChannel must use the same name, so calls sent under any other name
     * never reach this handler.
     */
    private static final String METHOD_CHANNEL_NAME = "flutter/bd_vessel";
    /**
     * Identity codec: sendEvent receives the event object unchanged, so the JsonElement given to
     * postEventToFlutter reaches the host as is.
     */
    private static IBridgeHost.EventCodec<Object> sCodec = new IBridgeHost.EventCodec<Object>() {
        @Override
        public Object codec(Object event) {
            return event;
        }
    };
    /**
     * Set on the first registerGlobalMethods call so later calls return at once while the class
     * stays loaded.
     */
    private static boolean globalMethodRegistered;

    /**
     * ComposeMethod subclasses go to the three-argument overload, which creates an instance for
     * them; any other class is registered by class alone.
     */
    public static void register(String method, Class<? extends IBridgeMethod> bridgeMethodClass) {
        if (BridgeMethods.ComposeMethod.class.isAssignableFrom(bridgeMethodClass)) {
            // The unchecked cast holds because isAssignableFrom just confirmed the class is a
            // ComposeMethod.
            register(method, null, (Class<? extends BridgeMethods.ComposeMethod>) bridgeMethodClass);
        } else {
            Bridges.getInstance().register(method, bridgeMethodClass);
        }
    }

    /**
     * With no instance given, one is made through the class's no-argument constructor; if that
     * throws, the stack trace is printed and registration still goes ahead with a null instance.
     */
    public static void register(String method, BridgeMethods.ComposeMethod methodInstance, Class<? extends BridgeMethods.ComposeMethod> bridgeMethodClass) {
        if (methodInstance == null) {
            try {
                methodInstance = bridgeMethodClass.newInstance();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        Bridges.getInstance().register(method, bridgeMethodClass, methodInstance);
    }

    /**
     * Registers a ready instance, which registerGlobalMethods uses for dotted names such as
     * "Orientation.setDeviceOrientation".
     */
    public static void register(String method, IBridgeMethod call) {
        Bridges.getInstance().register(method, call);
    }

    /**
     * The host lookup and send run later on the main thread, so this returns at once from any
     * thread; a null view sends a global event, any other view targets the host bound to it.
     */
    public static void postEventToFlutter(final View view, final String event, final JsonElement eventData) {
        ThreadUtil.asyncMain(new Runnable() {
            @Override
            public void run() {
                if (view == null) {    // 发送全局事件
                    List<FlutterBridgeHost> allModules = Bridges.getInstance().getModules(IBridgeHost.class, FlutterBridgeHost.class);
                    if (allModules != null) {
                        // Only the first registered host is kept: with three hosts the list
                        // becomes one element.
                        if (allModules.size() > 1) {      // 选择发送的节点
                            allModules = allModules.subList(0, 1);
                        }
                        // Hosts whose view is not the activity's content view are preferred; when
                        // none qualify the loop falls back to allModules, so the chosen host still
                        // gets the event.
                        List<FlutterBridgeHost> userView = new ArrayList<>();
                        for (FlutterBridgeHost allModule : allModules) {
                            if (allModule.getHostView() != null && allModule.getHostView().getId() != android.R.id.content) {
                                userView.add(allModule);
                            }
                        }
                        for (FlutterBridgeHost flutterBridgeHost : userView.isEmpty() ?  allModules: userView) {
                            flutterBridgeHost.sendEvent(event, eventData, sCodec);
                        }
                    }
                } else {    // 只向指定的节点发送事件
                    // When no host is bound to this view the event is dropped without any error.
                    FlutterBridgeHost flutterBridgeHost = Bridges.getInstance().getModule(view, IBridgeHost.class, FlutterBridgeHost.class);
                    if (flutterBridgeHost != null) {
                        flutterBridgeHost.sendEvent(event, eventData, sCodec);
                    }
                }
            }
        });
    }

    /**
     * Returns null when no VesselPlugin is in the registry, and the holder itself is null until
     * that plugin has had both its engine and activity bindings.
     */
    public static VesselPluginHolder getVesselPluginHolder(PluginRegistry pluginRegistry) {
        VesselPlugin vesselPlugin = (VesselPlugin) pluginRegistry.get(VesselPlugin.class);
        if (vesselPlugin == null) {
            return null;
        }
        return vesselPlugin.getHolder();
    }

    /**
     * Names without a dot map to whole bridge modules registered by class; dotted names map to
     * single-method instances.
     */
    public static void registerGlobalMethods() {
        if (globalMethodRegistered) {
            return;
        }
        globalMethodRegistered = true;
        register("App", VLAppBridge.class);
        register("PackageManager", VLPackageManagerBridge.class);
        register("Screen", VLScreenBridge.class);
        register("Location", VLLocationBridge.class);
        register("Device", VLDeviceBridge.class);
        register("Connectivity", VLConnectivityBridge.class);
        register("Orientation.setDeviceOrientation", new VLDeviceOrientationBridge());
        register("Monitor", VLMonitorBridge.class);
        register("Track", VLTrackBridge.class);
        register("Storage", VLStorageBridge.class);
        register("Image", VLImageBridge.class);
        register("WebSocket", VLWebSocketBridge.class);
        register("ErrorTrace", VLErrorTraceBridge.class);
        register("Settings", VLSettingsBridge.class);
        register("Network", VLNetworkBridge.class);
        register("DownloadTaskController.cancel", new VLDownloadBridge());
        register("UploadTaskController.cancel", new VLUploadBridge());
        register("UI", VLUIBridge.class);
        register("ScanCode", VLScanCodeBridge.class);
        register("Pay", VLPayBridge.class);
        register("Share", VLShareBridge.class);
        register("User", VLUserBridge.class);
        register("Alog", VLALogBridge.class);
    }

    /**
     * Each call builds a fresh handler, channel and bridge, so every attach gets its own holder.
     */
    public static VesselPluginHolder registerNewPlugin(FlutterPlugin.FlutterPluginBinding flutterPluginBinding, ActivityPluginBinding activityPluginBinding) {
        VesselMethodCallHandler methodCallHandler = new VesselMethodCallHandler(flutterPluginBinding);
        // GsonMethodCodec makes call arguments arrive as Gson types, matching the JsonObject
        // parameters of the bridge modules.
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), METHOD_CHANNEL_NAME, GsonMethodCodec.INSTANCE);
        FlutterBridgeImpl flutterBridge = new FlutterBridgeImpl(new VesselFlutterAdapter(methodChannel, methodCallHandler));
        // Without an activity the bridge uses the global delegate, as the existing comment notes.
        if (activityPluginBinding.getActivity() == null) {
            flutterBridge.delegateGlobal();     // 没有Activity时使用全局代理
        } else {
            // The content view becomes the host view, which is why postEventToFlutter compares
            // host view ids with android.R.id.content.
            flutterBridge.delegate(activityPluginBinding.getActivity(), activityPluginBinding.getActivity().findViewById(android.R.id.content));
        }
        // RouteAppPlugin
        RouteAppPlugin routeAppPlugin = RouteAppPlugin.newRegisterWith(flutterPluginBinding, activityPluginBinding);
        // The holder keeps the route plugin and bridge created here for callers of
        // getVesselPluginHolder.
        VesselPluginHolder vesselPluginHolder = new VesselPluginHolder();
        vesselPluginHolder.routeAppPlugin = routeAppPlugin;
        vesselPluginHolder.flutterBridge = flutterBridge;

        //vessel_video
        VLVideoBridge.newRegisterWith(flutterPluginBinding);
        // Video and monitor plugins are registered on the engine binding alone and are not stored
        // in the holder.
        MonitorPlugin.newRegisterWith(flutterPluginBinding);

        return vesselPluginHolder;
    }
}
