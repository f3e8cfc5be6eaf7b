package io.flutter.plugin.platform;

import android.app.Activity;

/**
 * Stand-in for the Flutter embedding's PlatformPlugin (system chrome and clipboard for Dart).
 */
public class PlatformPlugin {
    private final Activity activity;

    public PlatformPlugin(Activity activity) {
        this.activity = activity;
    }
}
