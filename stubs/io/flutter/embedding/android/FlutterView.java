package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flutter embedding's FlutterView: a FrameLayout that is attached to one engine
 * at a time. Nothing is rendered.
 */
public class FlutterView extends FrameLayout {
    private FlutterEngine flutterEngine;
    private final List<FlutterUiDisplayListener> firstFrameListeners = new ArrayList<>();

    public FlutterView(Context context) {
        super(context);
    }

    public void attachToFlutterEngine(FlutterEngine engine) {
        if (flutterEngine == engine) {
            return;
        }
        if (flutterEngine != null) {
            detachFromFlutterEngine();
        }
        flutterEngine = engine;
    }

    public void detachFromFlutterEngine() {
        flutterEngine = null;
    }

    public boolean isAttachedToFlutterEngine() {
        return flutterEngine != null;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return flutterEngine;
    }

    public void addOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        firstFrameListeners.add(listener);
    }

    public void removeOnFirstFrameRenderedListener(FlutterUiDisplayListener listener) {
        firstFrameListeners.remove(listener);
    }
}
