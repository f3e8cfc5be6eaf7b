/*
 * Describes the timon-monitor-impl module through ITimonVersion with a fixed name, version, kit
 * name and tc_mxvc. Three extra integer getters outside that interface expose the mxv_ constants.
 * Every value is final, so any instance always reports the same data.
 */
package com.bytedance.timon.version;

import com.bytedance.timonbase.version.ITimonVersion;

public final class TimonMonitorImplVersion implements ITimonVersion {
    /**
     * Three mxv_ constants: the timonbase one is 99, and the clipboard and permission ones are
     * 100. Each is read only through its own public getter.
     */
    private final int mxv_timonbase_f_03090100 = 99;
    private final int mxv_clipboard_c_03090100 = 100;
    private final int mxv_permission_c_03090100 = 100;
    private final long tc_mxvc = 100;
    private final String tc_name = "timon-monitor-impl";
    private final String tc_version = "4.0.2";
    /**
     * Kit name "api_keeper" does not match tc_name "timon-monitor-impl"; the two come from
     * separate getters.
     */
    private final String tc_kitname = "api_keeper";

    public final int getMxv_clipboard_c_03090100() {
        return this.mxv_clipboard_c_03090100;
    }

    public final int getMxv_permission_c_03090100() {
        return this.mxv_permission_c_03090100;
    }

    public final int getMxv_timonbase_f_03090100() {
        return this.mxv_timonbase_f_03090100;
    }

    @Override // com.bytedance.timonbase.version.ITimonVersion
    public String getTc_kitname() {
        return this.tc_kitname;
    }

    @Override // com.bytedance.timonbase.version.ITimonVersion
    public long getTc_mxvc() {
        return this.tc_mxvc;
    }

    @Override // com.bytedance.timonbase.version.ITimonVersion
    public String getTc_name() {
        return this.tc_name;
    }

    @Override // com.bytedance.timonbase.version.ITimonVersion
    public String getTc_version() {
        return this.tc_version;
    }
}
