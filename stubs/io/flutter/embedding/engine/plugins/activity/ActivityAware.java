package io.flutter.embedding.engine.plugins.activity;

/**
 * Stand-in for the Flutter embedding's ActivityAware.
 */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
