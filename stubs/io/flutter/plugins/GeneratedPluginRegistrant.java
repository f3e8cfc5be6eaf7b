package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Stand-in for the registrant the Flutter tool generates for the app: adds the app's plugins to an
 * engine. The plugins are named, as the generated file does, and loaded by name.
 */
public final class GeneratedPluginRegistrant {
    private static final String[] PLUGINS = {"com.bytedance.flutter.vessel.bridge.VesselPlugin"};

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        for (String name : PLUGINS) {
            try {
                flutterEngine.getPlugins().add((FlutterPlugin) Class.forName(name).newInstance());
            } catch (Exception e) {
                Log.e("GeneratedPluginRegistrant", "Error registering plugin " + name, e);
            }
        }
    }
}
