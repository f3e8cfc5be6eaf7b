/*
 * Set of switches for dynamic bundle handling that callers can only read. Its constructors are
 * package-private, so it is created through DynamicOptionBuilder, and only getters are public.
 */
package com.bytedance.flutter.vessel.dynamic;

public class DynamicOption {

    private boolean forceSyncUpdate = false;

    private DynamicMode dynamicMode = DynamicMode.DeferredComponent;

    private BootMode bootMode = BootMode.Normal;

    private boolean isDebugMode = false;

    /**
     * Null unless supplied, so callers of networkOption must handle null.
     */
    private NetworkOption networkOption = null;

    DynamicOption() {
    }

    DynamicOption(DynamicMode mode, boolean forceSyncUpdate, boolean isDebugMode, NetworkOption networkOption, BootMode bootMode) {
        this.dynamicMode = mode;
        this.forceSyncUpdate = forceSyncUpdate;
        this.isDebugMode = isDebugMode;
        this.networkOption = networkOption;
        this.bootMode = bootMode;
    }

    /**
     * This overload leaves bootMode at its Normal initializer.
     */
    DynamicOption(DynamicMode mode, boolean forceSyncUpdate, boolean isDebugMode, NetworkOption networkOption) {
        this.dynamicMode = mode;
        this.forceSyncUpdate = forceSyncUpdate;
        this.isDebugMode = isDebugMode;
        this.networkOption = networkOption;
    }

    public boolean forceSyncUpdate() {
        return this.forceSyncUpdate;
    }

    public boolean isDebugMode() {
        return this.isDebugMode;
    }

    public DynamicMode dynamicMode() {
        return dynamicMode;
    }

    public NetworkOption networkOption() {
        return networkOption;
    }

    public BootMode bootMode() {
        return bootMode;
    }

    /**
     * Plain mutable holder for request parameters. Its fields start as null or zero and can still
     * be changed through the returned reference after the option is built.
     */
    public static class NetworkOption {
        public String deviceId = null;
        public int appVersionNum = 0;
        public String channel = null;
    }
}
