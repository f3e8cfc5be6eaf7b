package com.bytedance.timonbase.version;

/** Version descriptor of a Timon module, read for compatibility checks. */
public interface ITimonVersion {
    String getTc_kitname();

    String getTc_name();

    String getTc_version();

    long getTc_mxvc();
}
