package com.bytedance.flutter.vessel.route.v2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.flutter.vessel.route.RouteAppPlugin;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.android.FlutterView;

/**
 * Knows which container is attached to the engine now, and tells the Flutter view listeners when
 * a container's view is first attached and when a finishing container lets it go.
 */
public final class FlutterContainerManager {
    private static final FlutterContainerManager INSTANCE = new FlutterContainerManager();

    private WeakReference<FlutterContainer> mAttached = new WeakReference<>(null);
    private final Set<FlutterContainer> mShown = Collections.newSetFromMap(new WeakHashMap<FlutterContainer, Boolean>());
    private final List<RouteAppPlugin.IFlutterViewListener> mViewListeners = new CopyOnWriteArrayList<>();

    public static FlutterContainerManager getInstance() {
        return INSTANCE;
    }

    public void addFlutterViewListener(RouteAppPlugin.IFlutterViewListener listener) {
        mViewListeners.add(listener);
    }

    public void removeFlutterViewListener(RouteAppPlugin.IFlutterViewListener listener) {
        mViewListeners.remove(listener);
    }

    public FlutterContainer getAttachedContainer() {
        return mAttached.get();
    }

    public void onContainerAttached(FlutterContainer container) {
        mAttached = new WeakReference<>(container);
        if (container instanceof Activity && mShown.add(container)) {
            View view = findFlutterView(((Activity) container).getWindow().getDecorView());
            for (RouteAppPlugin.IFlutterViewListener listener : mViewListeners) {
                listener.onFlutterViewCreated(container.getUniquePageName(), view);
            }
        }
    }

    public void onContainerDetached(FlutterContainer container) {
        if (mAttached.get() == container) {
            mAttached = new WeakReference<>(null);
        }
        if (container instanceof Activity && ((Activity) container).isFinishing() && mShown.remove(container)) {
            View view = findFlutterView(((Activity) container).getWindow().getDecorView());
            for (RouteAppPlugin.IFlutterViewListener listener : mViewListeners) {
                listener.onFlutterViewDestroyed(container.getUniquePageName(), view);
            }
        }
    }

    private static FlutterView findFlutterView(View view) {
        if (view instanceof FlutterView) {
            return (FlutterView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FlutterView found = findFlutterView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
