package com.bytedance.flutter.vessel.route.v2;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.bytedance.flutter.vessel.route.RouteAppPlugin;
import com.bytedance.flutter.vessel.route.RouteDestroyConfig;
import com.bytedance.flutter.vessel.route.viewbuilder.PluginRegisterCallback;
import com.bytedance.flutter.vessel.utils.log.VesselLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;

/**
 * Engines by view token: a page obtains the engine of its token (made, its plugins registered, on
 * first use, or pre-warmed earlier) and shares it with the other pages of that token. A spawned
 * engine runs another entrypoint of the first engine's program. An engine is kept for reuse after
 * its page goes, unless the route's destroy config asks to release it.
 */
public final class FlutterEngineManager {
    private static final String TAG = "FlutterEngineManager";
    private static final FlutterEngineManager INSTANCE = new FlutterEngineManager();

    private final Map<String, FlutterEngine> mEngines = new HashMap<>();
    private final List<RouteAppPlugin.IFlutterEngineListener> mListeners = new CopyOnWriteArrayList<>();
    /** Engines whose Dart router has said onRouteChannelReady: kept with the engine, not with one page's route plugin. */
    private final Set<FlutterEngine> mRouteReady = Collections.newSetFromMap(new WeakHashMap<>());

    public static FlutterEngineManager getInstance() {
        return INSTANCE;
    }

    public void addFlutterEngineListener(RouteAppPlugin.IFlutterEngineListener listener) {
        mListeners.add(listener);
    }

    public void removeFlutterEngineListener(RouteAppPlugin.IFlutterEngineListener listener) {
        mListeners.remove(listener);
    }

    public synchronized boolean isRouteChannelReady(FlutterEngine engine) {
        return mRouteReady.contains(engine);
    }

    public synchronized void setRouteChannelReady(FlutterEngine engine, boolean ready) {
        if (ready) {
            mRouteReady.add(engine);
        } else {
            mRouteReady.remove(engine);
        }
    }

    public PluginRegistry getPluginRegistryOfEngine(FlutterEngine engine) {
        return engine == null ? null : engine.getPlugins();
    }

    public FlutterEngine obtainFlutterEngine(Context context, String viewToken, String uniqueRoute, String dillPath,
                                             PluginRegisterCallback callback, boolean preCreate) {
        return obtain(context, viewToken, uniqueRoute, callback, null);
    }

    public FlutterEngine obtainSpawnEngine(Context context, String viewToken, String uniqueRoute, String dillPath,
                                           PluginRegisterCallback callback, boolean preCreate,
                                           String entrypoint, String entrypointLibrary) {
        return obtain(context, viewToken, uniqueRoute, callback, entrypoint == null ? "main" : entrypoint);
    }

    private synchronized FlutterEngine obtain(Context context, String viewToken, String uniqueRoute,
                                              PluginRegisterCallback callback, String spawnEntrypoint) {
        FlutterEngine engine = mEngines.get(viewToken);
        if (engine == null || engine.isDestroyed()) {
            FlutterEngine root = mEngines.isEmpty() ? null : mEngines.values().iterator().next();
            if (spawnEntrypoint != null && root != null) {
                engine = root.spawn(context, spawnEntrypoint);
            } else {
                engine = new FlutterEngine(context);
                engine.getDartExecutor().executeDartEntrypoint(spawnEntrypoint == null ? "main" : spawnEntrypoint);
            }
            if (callback != null) {
                callback.onPluginRegister(engine, engine.getPlugins());
            }
            mEngines.put(viewToken, engine);
            VesselLog.i(TAG, "engine created for " + viewToken);
            for (RouteAppPlugin.IFlutterEngineListener listener : mListeners) {
                listener.onFlutterEngineCreated(uniqueRoute, engine, engine.getPlugins());
            }
        }
        // a page's own activity hosts the plugins from the start, so the route plugin is there
        // when the page registers with it
        if (context instanceof Activity && context instanceof LifecycleOwner) {
            engine.getActivityControlSurface().attachToActivity((Activity) context, ((LifecycleOwner) context).getLifecycle());
        }
        return engine;
    }

    public synchronized void onPageDestroyed(String viewToken, String uniqueRoute) {
        RouteAppPlugin.IDestroyConfigProvider provider = RouteAppPlugin.getDestroyConfigProvider();
        RouteDestroyConfig config = provider == null ? null : provider.getDestroyConfig(uniqueRoute);
        FlutterEngine engine = mEngines.get(viewToken);
        if (engine == null || config == null || !config.destroyEngine) {
            return;
        }
        mEngines.remove(viewToken);
        for (RouteAppPlugin.IFlutterEngineListener listener : mListeners) {
            listener.onFlutterEngineDestroyed(uniqueRoute, engine, engine.getPlugins());
        }
        engine.destroy();
    }
}
