/*
 * Describes the process-killer-impl module through ITimonVersion with fixed name, version, kit
 * name and tc_mxvc values. One extra integer getter outside that interface exposes
 * mxv_timonbase_f_03090000. Every value is a final constant, so any instance always returns the
 * same data.
 */
package com.bytedance.timon.version;

import com.bytedance.timonbase.version.ITimonVersion;

public final class ProcessKillerImplVersion implements ITimonVersion {
    /**
     * The field name ends in 03090000, not the 03090100 used by the other version classes, and it
     * is the only mxv_ field here.
     */
    private final int mxv_timonbase_f_03090000 = 99;
    private final long tc_mxvc = 100;
    private final String tc_name = "process-killer-impl";
    private final String tc_version = "4.0.2";
    /**
     * Kit name uses an underscore while tc_name uses hyphens; they are separate strings and are
     * not derived from each other.
     */
    private final String tc_kitname = "process_killer";

    public final int getMxv_timonbase_f_03090000() {
        return this.mxv_timonbase_f_03090000;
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
