package com.bytedance.ruler.debug.ui.mock;

/** Whether mock values are saved, so they outlive the process. */
public final class DebugDbSettings {
    private DebugDbSettings() {
    }

    public static boolean isEnabled() {
        return DebugSwitches.get("db_enabled");
    }

    public static void setEnabled(boolean enabled) {
        DebugSwitches.set("db_enabled", enabled);
    }
}
