/*
 * Flutter plugin that waits for both the engine binding and the activity binding, in either order,
 * before calling registerNewPlugin, then exposes the resulting holder through getHolder. Whichever
 * callback arrives second performs the registration using the binding stored by the first.
 */
package com.bytedance.flutter.vessel.bridge;

import com.bytedance.flutter.vessel.route.RouteAppPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class VesselPlugin implements FlutterPlugin, ActivityAware {

    private FlutterPluginBinding mBinding;
    private ActivityPluginBinding mActivityBinding;
    private VesselPluginHolder mHolder;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mBinding = binding;
        if (mActivityBinding != null) {
            mHolder = VesselBridgeManager.registerNewPlugin(binding, mActivityBinding);
        } else {
            // no page yet (a pre-warmed engine): a route plugin listens already, so an early
            // onRouteChannelReady is kept with the engine for the page that comes
            RouteAppPlugin.newRegisterWith(binding, null);
        }
    }

    /**
     * Detach callbacks release nothing, so bindings and the holder stay set after detaching.
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Reattaching after a configuration change comes through here too, replacing mHolder with
        // a freshly built channel and bridge.
        mActivityBinding = binding;
        if (mBinding != null) {
            mHolder = VesselBridgeManager.registerNewPlugin(mBinding, binding);
        }
    }

    public VesselPluginHolder getHolder() {
        return mHolder;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {

    }
}
