package io.flutter.embedding.engine.systemchannels;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter embedding's DeferredComponentChannel: Dart's loadLibrary sends
 * "installDeferredComponent" {loadingUnitId, componentName} on "flutter/deferredcomponent"; the
 * answer waits until the manager calls completeInstallSuccess or completeInstallError.
 */
public class DeferredComponentChannel {
    private final Map<String, List<MethodChannel.Result>> pending = new HashMap<>();

    public DeferredComponentChannel(DartExecutor dartExecutor) {
        new MethodChannel(dartExecutor, "flutter/deferredcomponent").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                DeferredComponentManager manager = FlutterInjector.instance().deferredComponentManager();
                if (manager == null || !"installDeferredComponent".equals(call.method)) {
                    result.notImplemented();
                    return;
                }
                int loadingUnitId = ((Number) call.argument("loadingUnitId")).intValue();
                String componentName = call.argument("componentName");
                String key = componentName == null ? String.valueOf(loadingUnitId) : componentName;
                synchronized (pending) {
                    if (!pending.containsKey(key)) {
                        pending.put(key, new ArrayList<MethodChannel.Result>());
                    }
                    pending.get(key).add(result);
                }
                manager.installDeferredComponent(loadingUnitId, componentName);
            }
        });
    }

    private List<MethodChannel.Result> take(String componentName) {
        synchronized (pending) {
            List<MethodChannel.Result> results = pending.remove(componentName);
            return results == null ? new ArrayList<MethodChannel.Result>() : results;
        }
    }

    public void completeInstallSuccess(String componentName) {
        for (MethodChannel.Result result : take(componentName)) {
            result.success(null);
        }
    }

    public void completeInstallError(String componentName, String errorMessage) {
        for (MethodChannel.Result result : take(componentName)) {
            result.error("DeferredComponent Install failure", errorMessage, null);
        }
    }
}
