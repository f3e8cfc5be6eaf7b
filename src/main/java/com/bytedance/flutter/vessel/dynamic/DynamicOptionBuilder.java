/*
 * Fluent builder for DynamicOption: each setter stores one value and returns this, and build
 * passes them all to the five-argument constructor.
 */
package com.bytedance.flutter.vessel.dynamic;

public class DynamicOptionBuilder {
    private boolean debug = false;
    private boolean syncUpdate = false;
    private DynamicMode dynamicMode = null;
    private BootMode bootMode = BootMode.Normal;
    private DynamicOption.NetworkOption networkOption = null;

    /**
     * The only way to obtain a builder, since the constructor is private. It fixes the mode to
     * DeferredComponent, the mode DefManager supplies defaults for.
     */
    public static DynamicOptionBuilder getBdcBuilder() {
        return new DynamicOptionBuilder(DynamicMode.DeferredComponent);
    }

    private DynamicOptionBuilder(DynamicMode mode) {
        this.dynamicMode = mode;
    }

    public DynamicOptionBuilder setNetworkOption(DynamicOption.NetworkOption option) {
        this.networkOption = option;
        return this;
    }

    public DynamicOptionBuilder setBootMode(BootMode bootMode) {
        this.bootMode = bootMode;
        return this;
    }

    public DynamicOptionBuilder setIfInDebug(boolean isDebug) {
        this.debug = isDebug;
        return this;
    }

    public DynamicOptionBuilder setIfSyncUpdate(boolean synced) {
        this.syncUpdate = synced;
        return this;
    }

    /**
     * Each build creates a new DynamicOption, but all of them share the same NetworkOption
     * reference.
     */
    public DynamicOption build() {
        return new DynamicOption(this.dynamicMode, this.syncUpdate, this.debug, this.networkOption, this.bootMode);
    }

}
