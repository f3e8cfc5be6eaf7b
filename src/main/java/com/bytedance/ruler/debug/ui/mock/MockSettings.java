package com.bytedance.ruler.debug.ui.mock;

/** Whether mock values replace the real ones while rules are evaluated. */
public final class MockSettings {
    private MockSettings() {
    }

    public static boolean isEnabled() {
        return DebugSwitches.get("mock_enabled");
    }

    public static void setEnabled(boolean enabled) {
        DebugSwitches.set("mock_enabled", enabled);
    }
}
