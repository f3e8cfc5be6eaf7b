/*
 * Provides a do-nothing hook that receives a Flutter engine and its plugin registry; subclasses
 * override onPluginRegister to register plugins.
 */
package com.bytedance.flutter.vessel.route.viewbuilder;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;

/**
 * Used to register plugins
 */
public class PluginRegisterCallback {
    public void onPluginRegister(FlutterEngine flutterEngine, PluginRegistry pluginRegistry) {

    }
}
