package io.flutter.embedding.engine.renderer;

import android.graphics.Bitmap;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * Stand-in for the Flutter embedding's FlutterRenderer. Nothing is rendered, so there is no frame
 * to copy: getBitmap answers null, and viewport metrics are taken and dropped.
 */
public class FlutterRenderer {
    private final FlutterJNI flutterJNI;

    public FlutterRenderer(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }

    public Bitmap getBitmap() {
        return null;
    }

    public void setViewportMetrics(ViewportMetrics viewportMetrics) {
    }

    public static final class ViewportMetrics {
        public float devicePixelRatio = 1.0f;
        public int width;
        public int height;
    }
}
