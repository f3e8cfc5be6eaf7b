package io.flutter.embedding.engine.renderer;

import android.graphics.Bitmap;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * Stand-in for the Flutter embedding's FlutterRenderer. Nothing is rendered, so there is no frame
 * to copy: getBitmap answers null.
 */
public class FlutterRenderer {
    private final FlutterJNI flutterJNI;

    public FlutterRenderer(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }

    public Bitmap getBitmap() {
        return null;
    }
}
