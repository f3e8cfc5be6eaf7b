/*
 * Bridges native Android navigation and the Dart-side router over one method channel per Flutter
 * engine binding. Outgoing calls (navigateTo, showPage, popFlutter, postLifecycle,
 * postActivityHistory) package their arguments into maps and invoke named methods on the channel,
 * while onMethodCall dispatches incoming Dart requests by method name. Page containers register an
 * IRouteCallback under their route name, held weakly, and Dart messages such as popFlutterView,
 * hideCoverView and replaceContainerRouteName reach those callbacks through that map. Readiness of
 * the route channel is stored per engine in FlutterEngineManager, so several instances bound to
 * one engine see the same flag. Static settings (native route handler, executor, destroy-config
 * provider, screenshot flag) are shared process-wide by every instance, and the static helpers
 * also pre-create engines ahead of navigation.
 */
package com.bytedance.flutter.vessel.route;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.flutter.vessel.bridge.VesselBridgeManager;
import com.bytedance.flutter.vessel.bridge.VesselPluginHolder;
import com.bytedance.flutter.vessel.monitor.detail.PageLaunchMonitor;
import com.bytedance.flutter.vessel.route.v2.FlutterContainerManager;
import com.bytedance.flutter.vessel.route.v2.FlutterEngineManager;
import com.bytedance.flutter.vessel.route.viewbuilder.PluginRegisterCallback;
import com.bytedance.flutter.vessel.support.NonNull;
import com.bytedance.flutter.vessel.support.Nullable;
import com.bytedance.flutter.vessel.utils.CpuBoostUtils;
import com.bytedance.flutter.vessel.utils.MessageLooperUtils;
import com.bytedance.flutter.vessel.utils.ThreadUtil;
import com.bytedance.flutter.vessel.utils.log.VesselLog;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Instances come only from newRegisterWith because the constructor is private, so each one is
 * already the handler of its own channel.
 */
public class RouteAppPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Method channels pair by name, so the Dart side must open a channel with this exact name to
     * exchange these calls.
     */
    private static final String METHOD_CHANNEL_NAME = "tt_route_app";

    private FlutterPlugin.FlutterPluginBinding mBinding;
    private ActivityPluginBinding mActivityBinding;
    private MethodChannel mMethodChannel;
    private static Executor sExecutor;

    /**
     * Notified on every historyChanged message, whatever stack the routes belong to.
     */
    private final List<IRouteHistoryListener> mRouteHistoryListeners = new LinkedList<>();
    /**
     * Keyed by stack id and consulted only when multi-stack mode is on; a key is dropped once its
     * list becomes empty.
     */
    private final Map<String, List<IRouteHistoryListener>> mStackRouteHistoryListeners = new HashMap<>();
    /**
     * Keyed by route name and holding weak references, so registering here does not keep a page
     * alive; entries are removed on popFlutterView and popFlutter, and moved to a new key on
     * replaceContainerRouteName.
     */
    private final Map<String, WeakReference<IRouteCallback>> mRouteClients = new HashMap<>();

    private static final String TAG = "RouteAppPlugin";
    /**
     * 消息队列待处理延迟超过该值时，延后预创建引擎，单位ms
     */
    public static final int MIN_TIMEOUT = 100;

    public interface IFlutterEngineListener {
        void onFlutterEngineCreated(String route, FlutterEngine flutterEngine, PluginRegistry registry);
        void onFlutterEngineDestroyed(String route, FlutterEngine flutterEngine, PluginRegistry registry);
    }

    public interface IFlutterViewListener {
        void onFlutterViewCreated(String containerUniqueId, View flutterView);
        void onFlutterViewDestroyed(String containerUniqueId, View flutterView);
    }

    public interface IRouteHistoryListener {
        void onRouteHistoryChanged(List<Route> routes);
    }

    /**
     * Callbacks a page container receives: finishPage on popFlutterView, onRouteChannelReady or
     * onHotRestart on channel ready, hideCoverView on request, and updateUniqueRouteName when its
     * key is replaced.
     */
    public interface IRouteCallback {
        void finishPage(Map<String, Object> result);

        void onRouteChannelReady();

        default void updateUniqueRouteName(String name) {}

        void onHotRestart();

        void hideCoverView();
    }

    public interface IDestroyConfigProvider {
        RouteDestroyConfig getDestroyConfig(String route);
    }

    /**
     * One entry of a history list sent from Dart, built from each map's "name" and "type" values.
     */
    public static class Route {
        public final String name;
        public final String type;

        public Route(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Despite its name, this overload registers an engine listener with FlutterEngineManager, not
     * a view listener.
     */
    public static void addFlutterViewListener(IFlutterEngineListener listener) {
        FlutterEngineManager.getInstance().addFlutterEngineListener(listener);
    }

    public static void addFlutterViewListener(IFlutterViewListener listener) {
        FlutterContainerManager.getInstance().addFlutterViewListener(listener);
    }

    @Deprecated
    public static void applyExtrasToIntent(@NonNull Intent intent, @Nullable String routeName, @Nullable HashMap params, @Nullable String viewToken, @Nullable String packageDillPath) {
        if (!TextUtils.isEmpty(routeName)) {
            intent.putExtra("route", routeName);
        }

        if (null != params) {
            intent.putExtra("params", params);
        }

        if (!TextUtils.isEmpty(viewToken)) {
            intent.putExtra("viewToken", viewToken);
        }

        if (!TextUtils.isEmpty(packageDillPath)) {
            intent.putExtra("package_dill_path", packageDillPath);
        }
    }

    /**
     * Sends a one-way command to Dart; the null result callback means any reply is ignored. It is
     * sent true once the route channel is ready and false from destroy.
     */
    private void controlWebServer(boolean value) {
        mMethodChannel.invokeMethod("controlWebServer", value, null);
    }

    public static IDestroyConfigProvider getDestroyConfigProvider() {
        return sDestroyConfigProvider;
    }

    @SuppressLint("CI_NotAllowInvokeExecutorsMethods")
    public static Executor getExecutor() {
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
        return sExecutor;
    }

    @Nullable
    public static RouteAppPlugin getRouteAppPluginFromRegistry(@NonNull PluginRegistry registry) {
        VesselPluginHolder vesselPluginHolder = VesselBridgeManager.getVesselPluginHolder(registry);
        if (vesselPluginHolder != null) {
            return vesselPluginHolder.getRouteAppPlugin();
        }
        return null;
    }

    public static void init(INativeRouteHandler handler) {
        sNativeRouteHandler = handler;
    }

    @Deprecated
    public static boolean isDestroyView() {
        return false;
    }

    public static boolean isUseSystemScreenshot() {
        return sIsUseSystemScreenshot;
    }

    /**
     * The handler is attached before the instance is returned, so Dart calls arriving right after
     * registration already reach onMethodCall.
     */
    public static RouteAppPlugin newRegisterWith(FlutterPlugin.FlutterPluginBinding binding, ActivityPluginBinding activityBinding) {
        MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), METHOD_CHANNEL_NAME);
        RouteAppPlugin instance = new RouteAppPlugin(binding, activityBinding, methodChannel);
        methodChannel.setMethodCallHandler(instance);
        return instance;
    }

    /**
     * When delayed pre-creation is enabled and the main looper's pending messages are already late
     * by more than MIN_TIMEOUT, engine creation is posted on ThreadUtil's handler with that same
     * delay; otherwise it runs immediately on the calling thread. Both paths try a CPU boost
     * first.
     */
    public static void preCreateFlutterEngine(final Context context, final String routeName,
                                final String packageDillPath, final PluginRegisterCallback pluginRegisterCallback) {
        if (VesselEnvironment.enableDelayPreCreateEngine) {
            long delayTime = MessageLooperUtils.getPendingMessagesDelay(SystemClock.uptimeMillis());
            if (delayTime > MIN_TIMEOUT) {
                ThreadUtil.sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CpuBoostUtils.tryBoost();
                        FlutterEngineManager.getInstance().obtainFlutterEngine(context, routeName, null, packageDillPath, pluginRegisterCallback, true);
                    }
                }, delayTime);
                return;
            }
        }
        CpuBoostUtils.tryBoost();
        FlutterEngineManager.getInstance().obtainFlutterEngine(context, routeName, null, packageDillPath, pluginRegisterCallback, true);
    }

    /**
     * Same scheduling rule as preCreateFlutterEngine, but it obtains a spawned engine through
     * obtainSpawnEngine.
     */
    public static void preCreateSpawnFlutterEngine(final Context context, final String routeName,
                                           final String packageDillPath, final PluginRegisterCallback pluginRegisterCallback) {
        if (VesselEnvironment.enableDelayPreCreateEngine) {
            long delayTime = MessageLooperUtils.getPendingMessagesDelay(SystemClock.uptimeMillis());
            if (delayTime > MIN_TIMEOUT) {
                ThreadUtil.sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CpuBoostUtils.tryBoost();
                        FlutterEngineManager.getInstance().obtainSpawnEngine(context, routeName, null,
                                packageDillPath, pluginRegisterCallback, true, null, null);
                    }
                }, delayTime);
                return;
            }
        }
        CpuBoostUtils.tryBoost();
        FlutterEngineManager.getInstance().obtainSpawnEngine(context, routeName, null,
                packageDillPath, pluginRegisterCallback, true, null, null);
    }

    public static void removeFlutterViewListener(IFlutterEngineListener listener) {
        FlutterEngineManager.getInstance().removeFlutterEngineListener(listener);
    }

    public static void setCacheImageCount(int count) {
        // Writes the process-wide limit straight into CoverCacheManager, so it affects every page.
        CoverCacheManager.sCacheLimit = count;
    }

    public static void setDestroyConfigProvider(IDestroyConfigProvider provider) {
        sDestroyConfigProvider = provider;
    }

    public static void setExecutor(Executor executor) {
        sExecutor = executor;
    }

    public static void setIsUseSystemScreenshot(boolean isUseSystemScreenshot) {
        RouteAppPlugin.sIsUseSystemScreenshot = isUseSystemScreenshot;
    }

    @Deprecated
    public static void setIsDestroyView(boolean isDestroyView) {}

    @Deprecated
    public static void setNativeRouteHandler(INativeRouteHandler handler) {
        sNativeRouteHandler = handler;
    }

    /**
     * Polls for an attached activity every 10 ms. The first call passes tryCount 0 and retries run
     * up to tryCount 5, so there are at most six checks over about 50 ms before the error is
     * returned. The result is answered exactly once: on error, on success, or from a later retry.
     * The boolean return reflects only this one attempt, and onMethodCall ignores it.
     */
    private boolean tryWaitActvityHandleNativeRoute(final int tryCount, final MethodCall call, final Result result) {
        VesselLog.i(TAG, "tryWaitActvity times : " + tryCount);
        Activity activity = mActivityBinding == null ? null : mActivityBinding.getActivity();
        if (activity == null) {
            if (tryCount >= TRY_WAIT_ACTIVITY_MAX_TIMES) {
                result.error("1", "NativeRouteHandler is not registered", null);
                return false;
            }

            if (tryCount < TRY_WAIT_ACTIVITY_MAX_TIMES) {
                ThreadUtil.sHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tryWaitActvityHandleNativeRoute(tryCount + 1, call, result);
                    }
                }, 10);
            }
            return false;
        }

        // Reads the URL and extras that Dart supplied, and hands them to the handler only once an
        // activity exists.
        String url = call.argument("openUrl");
        Map extras = call.argument("extras");
        sNativeRouteHandler.handleNativeRoute(activity, url, extras);
        result.success(null);
        return true;
    }

    public void addRouteHistoryListener(IRouteHistoryListener listener) {
        mRouteHistoryListeners.add(listener);
    }

    public void destroy() {
        // Clearing the engine's ready flag means the next onRouteChannelReady on this engine
        // counts as a first connection rather than a hot restart; Dart is also told to stop its
        // web server.
        FlutterEngineManager.getInstance().setRouteChannelReady(mBinding.getFlutterEngine(), false);
        controlWebServer(false);
    }

    /** The engine's state: every route plugin made for the engine's pages shares it. */
    public boolean isRouteChannelReady(){
        return FlutterEngineManager.getInstance().isRouteChannelReady(mBinding.getFlutterEngine());
    }

    public void navigateTo(String url, String routeId, Object extra, Result result) {
        navigateTo(url, routeId, null, extra, result);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        Activity activity = mActivityBinding == null ? null : mActivityBinding.getActivity();
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("destroyFlutterView")) {
            result.success(null);
        } else if (call.method.equals("onRouteChannelReady")) {
            // A second onRouteChannelReady on the same engine means the Dart side has started
            // over. Clients are then told onHotRestart instead of onRouteChannelReady.
            boolean hasEverConnectedBefore = isRouteChannelReady();
            FlutterEngineManager.getInstance().setRouteChannelReady(mBinding.getFlutterEngine(), true);

            // Only callbacks still reachable are notified; cleared references stay in the map.
            for (WeakReference<IRouteCallback> wr : mRouteClients.values()) {
                IRouteCallback callback = wr.get();
                if (null != callback) {
                    if (hasEverConnectedBefore) {
                        callback.onHotRestart();
                    } else {
                        callback.onRouteChannelReady();
                    }
                }
            }
            controlWebServer(true);
            result.success(null);
        } else if (call.method.equals("openNativeRoute")) {
            // Without a handler the call fails right away instead of waiting for an activity.
            if (null != sNativeRouteHandler) {
                tryWaitActvityHandleNativeRoute(0, call, result);
            } else {
                result.error("1", "NativeRouteHandler is not registered", null);
            }
        } else if (call.method.equals("historyChanged")) {
            // The argument list is parsed only if someone is listening. The stack id comes from
            // the first entry whose stack_id is non-null; if there is none it stays null and is
            // used as a map key as is.
            if (!mRouteHistoryListeners.isEmpty() || !mStackRouteHistoryListeners.isEmpty()) {
                List<Map> stackList = call.arguments();
                List<Route> routes = new LinkedList<>();
                String stackId = null;
                for (Map item : stackList) {
                    routes.add(new Route((String) item.get("name"), (String) item.get("type")));
                    if (stackId == null) {
                        stackId = (String) item.get("stack_id");
                    }
                }

                for (IRouteHistoryListener listener : mRouteHistoryListeners) {
                    listener.onRouteHistoryChanged(routes);
                }

                // Per-stack listeners run only in multi-stack mode, and only those registered
                // under the parsed stack id.
                if (ActivityStackSyncer.isMultiStackEnabled) {
                    List<IRouteHistoryListener> listeners = mStackRouteHistoryListeners.get(stackId);
                    if (listeners != null) {
                        for (IRouteHistoryListener listener : listeners) {
                            listener.onRouteHistoryChanged(routes);
                        }
                    }
                }
            }
            result.success(null);
        } else if (call.method.equals("shouldHideStatusBar")) {
            Boolean hide = call.argument("shouldHideStatusBar");
            // A missing argument or missing activity turns the request into a no-op, but success
            // is still returned.
            if (null != hide && null != activity) {
                if (hide) {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            result.success(null);
        } else if (call.method.equals("popFlutterView")) {
            String routeName = call.argument("routeName");
            // The entry is removed even if its callback has already been collected, so a later pop
            // of the same name finds nothing.
            WeakReference<IRouteCallback> wr = mRouteClients.get(routeName);
            if (null != wr) {
                IRouteCallback callback = wr.get();
                if (null != callback) {
                    Map params = call.argument("params");
                    callback.finishPage(params);
                }
                mRouteClients.remove(routeName);
            }
            result.success(null);
        } else if (call.method.equals("popNativeView")) {
            String id = call.argument("id");
            // Finishing is delegated to ActivityStackSyncer using the id that Dart sent.
            ActivityStackSyncer.getInstance().finishNativeActivity(id);
            result.success(null);
        } else if (call.method.equals("hideCoverView")) {
            String routeName = call.argument("routeName");
            WeakReference<IRouteCallback> wr = mRouteClients.get(routeName);
            if (null != wr) {
                IRouteCallback callback = wr.get();
                if (null != callback) {
                    callback.hideCoverView();
                }
            }
            result.success(null);
        } else if (call.method.equals("replaceContainerRouteName")){
            String previousRoute = call.argument("previous");
            WeakReference<IRouteCallback> wr;

            //如果pop请求已经来了，找不到了。但这个replace后的调用来了，这时候可以做一下处理。
            //从mRouteClients中获取前一个key对应的旧的routeClient
            wr = mRouteClients.get(previousRoute);
            // With no client under the old name there is nothing to rename, and the call still
            // succeeds.
            if (wr == null) {
                result.success(null);
                return;
            }

            String newRouteName = call.argument("new");
            if (newRouteName == null) {
                result.success(null);
                return;
            }

            // remove旧的rc
            mRouteClients.remove(previousRoute);
            // 用newRouteName作为新的key
            mRouteClients.put(newRouteName, wr);
            // The same weak reference object moves to the new key, and the page is told its new
            // name so later calls use it.
            IRouteCallback callback = wr.get();
            if (callback != null) {
                callback.updateUniqueRouteName(newRouteName);
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Asks Dart to pop the route and drops the client locally without calling its finishPage.
     */
    public void popFlutter(String routeName) {
        Map params = new HashMap();
        params.put("route", routeName);
        mMethodChannel.invokeMethod("popFlutter", params, null);
        mRouteClients.remove(routeName);
    }

    /**
     * Sends the native activity stack to Dart as {"stackId": id, "list": [entry maps]}, with each
     * entry converted through its toMap in order.
     */
    public void postActivityHistory(String stackId, List<ActivityStackSyncer.Entry> histories) {
        Map params = new HashMap();
        List list = new ArrayList(histories.size());
        for (ActivityStackSyncer.Entry entry : histories) {
            list.add(entry.toMap());
        }
        params.put("stackId", stackId);
        params.put("list", list);
        mMethodChannel.invokeMethod("nativeHistoryChanged", params, null);
    }

    /**
     * Tells Dart the lifecycle state of a route, sent as the value from getState, with no reply
     * expected.
     */
    public void postLifecycle(String routeName, LifecycleState state) {
        Map params = new HashMap();
        params.put("route", routeName);
        params.put("state", state.getState());
        mMethodChannel.invokeMethod("lifecycle", params, null);
    }

    /**
     * Registering an existing name replaces the earlier callback.
     */
    public void registerRouteCallback(String routeName, IRouteCallback callback) {
        mRouteClients.put(routeName, new WeakReference<>(callback));
    }

    public void removeRouteHistoryListener(IRouteHistoryListener listener) {
        mRouteHistoryListeners.remove(listener);
    }

    public  void showPage(String routeName, Result result) {
        showPage(routeName, null, result);
    }

    /**
     * Highest tryCount checked by tryWaitActvityHandleNativeRoute before it reports an error.
     */
    private static final int TRY_WAIT_ACTIVITY_MAX_TIMES = 5;

    /**
     * Shared by every instance; set through init or setNativeRouteHandler, and required for
     * openNativeRoute.
     */
    private static INativeRouteHandler sNativeRouteHandler;

    /**
     * 页面自定义销毁机制
     */
    private static IDestroyConfigProvider sDestroyConfigProvider;

    private static boolean sIsUseSystemScreenshot;

    private RouteAppPlugin(FlutterPlugin.FlutterPluginBinding binding, ActivityPluginBinding activityBinding, MethodChannel methodChannel) {
        mBinding = binding;
        mActivityBinding = activityBinding;
        mMethodChannel = methodChannel;
    }

    /**
     * Per-stack listeners need multi-stack mode; otherwise the call logs an error and does
     * nothing. A list is created the first time a stack id is seen.
     */
    public void  addRouteHistoryListener(String stackId,IRouteHistoryListener listener) {
        if (!ActivityStackSyncer.isMultiStackEnabled) {
            VesselLog.e(TAG, "ActivityStackSyncer.enableMultiStack() is needed.");
            return;
        }

        List<IRouteHistoryListener> listeners = mStackRouteHistoryListeners.get(stackId);
        if (listeners == null) {
            listeners = new LinkedList<>();
            mStackRouteHistoryListeners.put(stackId, listeners);
        }

        listeners.add(listener);
    }

    /**
     * The stackId key is sent only when non-null, and the enableMultiStack flag only in
     * multi-stack mode. The page launch monitor is stamped before the call goes out, and Dart's
     * reply is passed to the caller's result.
     */
    public void navigateTo(String url, String routeId, String stackId, Object extra, Result result) {
        Map params = new HashMap();
        params.put("url", url);
        params.put("params", extra);
        params.put("route", routeId);
        if(stackId != null) {
            params.put("stackId", stackId);
        }

        if (ActivityStackSyncer.isMultiStackEnabled) {
            params.put("enableMultiStack", Boolean.TRUE);
        }

        PageLaunchMonitor.notifyOnResume(routeId);
        PageLaunchMonitor.recordTimestamp(routeId, "start_route_page");

        mMethodChannel.invokeMethod("navigateTo", params, result);
    }

    public void removeRouteHistoryListener(String stackId, IRouteHistoryListener listener) {
        // Removing the last listener also drops the stack's key, which keeps the map limited to
        // stacks that have listeners.
        List<IRouteHistoryListener> listeners = mStackRouteHistoryListeners.get(stackId);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                mStackRouteHistoryListeners.remove(stackId);
            }
        }
    }

    /**
     * Sends the URL under the "route" key and, like navigateTo, stamps the page launch monitor
     * before invoking Dart with the caller's result.
     */
    public void showPage(String url, String stackId, Result result) {
        Map params = new HashMap();
        params.put("route", url);
        if(stackId != null) {
            params.put("stackId", stackId);
        }

        PageLaunchMonitor.notifyOnResume(url);
        PageLaunchMonitor.recordTimestamp(url, "start_show_page");

        mMethodChannel.invokeMethod("showPage", params, result);
    }
}
