package io.flutter;

import io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager;
import io.flutter.embedding.engine.loader.FlutterLoader;

/**
 * Stand-in for the Flutter embedding's FlutterInjector: the process-wide loader and deferred
 * component manager. As in the embedding, setInstance is refused once the instance was read.
 */
public final class FlutterInjector {
    private static FlutterInjector instance;
    private static boolean accessed;

    private final FlutterLoader flutterLoader;
    private final DeferredComponentManager deferredComponentManager;

    private FlutterInjector(FlutterLoader loader, DeferredComponentManager manager) {
        flutterLoader = loader;
        deferredComponentManager = manager;
    }

    public static synchronized void setInstance(FlutterInjector injector) {
        if (accessed) {
            throw new IllegalStateException("Cannot change the FlutterInjector instance once it's been read.");
        }
        instance = injector;
    }

    public static synchronized FlutterInjector instance() {
        accessed = true;
        if (instance == null) {
            instance = new Builder().build();
        }
        return instance;
    }

    /** For tests: forgets the instance, as a new process would. */
    public static synchronized void reset() {
        accessed = false;
        instance = null;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }

    public DeferredComponentManager deferredComponentManager() {
        return deferredComponentManager;
    }

    public static final class Builder {
        private DeferredComponentManager deferredComponentManager;
        private FlutterLoader flutterLoader;

        public Builder setDeferredComponentManager(DeferredComponentManager manager) {
            deferredComponentManager = manager;
            return this;
        }

        public Builder setFlutterLoader(FlutterLoader loader) {
            flutterLoader = loader;
            return this;
        }

        public FlutterInjector build() {
            return new FlutterInjector(flutterLoader != null ? flutterLoader : new FlutterLoader(), deferredComponentManager);
        }
    }
}
