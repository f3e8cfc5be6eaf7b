/*
 * Describes the permission-keeper module through ITimonVersion by returning a fixed name, version
 * string, kit name and tc_mxvc. Two extra integer getters outside that interface expose the mxv_
 * fields. Every value is a final constant set at construction, so any instance always reports the
 * same data.
 */
package com.bytedance.timon.version;

import com.bytedance.timonbase.version.ITimonVersion;

public final class PermissionKeeperVersion implements ITimonVersion {
    /**
     * Each mxv_ constant is read only through its own public getter below, and neither is part of
     * the ITimonVersion overrides.
     */
    private final int mxv_timonbase_f_03090100 = 99;
    private final int mxv_api0keeper_f_03090100 = 100;
    private final long tc_mxvc = 100;
    private final String tc_name = "permission-keeper";
    /**
     * Returned as-is by getTc_version and never parsed in this class.
     */
    private final String tc_version = "4.0.1";
    /**
     * Kit name "permission", which differs from tc_name "permission-keeper"; callers get the two
     * through separate getters.
     */
    private final String tc_kitname = "permission";

    public final int getMxv_api0keeper_f_03090100() {
        return this.mxv_api0keeper_f_03090100;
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
