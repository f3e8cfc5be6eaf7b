package com.bytedance.flutter.vessel.monitor;

import com.bytedance.flutter.vessel.monitor.detail.PageLaunchMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Page timing from Dart: "updatePageInfo" {category, metric, pageInfo} goes to PageLaunchMonitor,
 * "getCategory" {pageName} answers the page's monitor category.
 */
public class MonitorPlugin implements MethodChannel.MethodCallHandler {
    private static final String METHOD_CHANNEL_NAME = "vessel_monitor";

    public static MonitorPlugin newRegisterWith(FlutterPlugin.FlutterPluginBinding binding) {
        MonitorPlugin plugin = new MonitorPlugin();
        new MethodChannel(binding.getBinaryMessenger(), METHOD_CHANNEL_NAME).setMethodCallHandler(plugin);
        return plugin;
    }

    private static JSONObject json(Object value) {
        return value instanceof Map ? new JSONObject((Map) value) : null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("updatePageInfo".equals(call.method)) {
            JSONObject pageInfo = json(call.argument("pageInfo"));
            if (pageInfo == null) {
                result.error("1", "pageInfo missing", null);
                return;
            }
            PageLaunchMonitor.updatePageInfo(json(call.argument("category")), json(call.argument("metric")), pageInfo);
            result.success(null);
        } else if ("getCategory".equals(call.method)) {
            JSONObject category = PageLaunchMonitor.getCategory((String) call.argument("pageName"));
            result.success(category == null ? null : category.toString());
        } else {
            result.notImplemented();
        }
    }
}
