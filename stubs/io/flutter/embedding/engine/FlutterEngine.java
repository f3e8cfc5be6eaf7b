package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.systemchannels.DeferredComponentChannel;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;

/**
 * Stand-in for the Flutter engine (not rebuilt): a DartExecutor whose Dart end a test plays, a
 * plugin registry with activity control, the lifecycle channel, and the deferred component channel
 * wired to the injector's manager as the embedding does.
 */
public class FlutterEngine {
    private final Context context;
    private final FlutterJNI flutterJNI;
    private final DartExecutor dartExecutor;
    private final FlutterEngineConnectionRegistry plugins;
    private final LifecycleChannel lifecycleChannel;
    private final FlutterRenderer renderer;
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        flutterJNI = new FlutterJNI();
        dartExecutor = new DartExecutor(flutterJNI);
        renderer = new FlutterRenderer(flutterJNI);
        lifecycleChannel = new LifecycleChannel(dartExecutor);
        DeferredComponentManager manager = FlutterInjector.instance().deferredComponentManager();
        if (manager != null) {
            manager.setJNI(flutterJNI);
            manager.setDeferredComponentChannel(new DeferredComponentChannel(dartExecutor));
        }
        plugins = new FlutterEngineConnectionRegistry(this.context, this);
    }

    /** A new engine that shares this one's program but runs the given entrypoint. */
    public FlutterEngine spawn(Context context, String entrypoint) {
        FlutterEngine engine = new FlutterEngine(context);
        engine.getDartExecutor().executeDartEntrypoint(entrypoint);
        return engine;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return plugins;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        plugins.destroy();
        flutterJNI.detachFromNativeAndReleaseResources();
        destroyed = true;
    }
}
