package com.bytedance.flutter.vessel.monitor;

/**
 * Names of the engine start phases, in the order of their start/end timestamp pairs.
 */
public final class MonitorConstants {
    public static final String[] ENGINE_INIT_METRIC_KEYS = {
            "flutter_loader_init", "engine_create", "dart_entrypoint_run", "plugin_register"};

    private MonitorConstants() {
    }
}
