package io.flutter.embedding.engine.renderer;

/**
 * Stand-in for the Flutter embedding's FlutterUiDisplayListener.
 */
public interface FlutterUiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
