package com.bytedance.bdturing;

import android.content.Context;

import turing.TuringEventListener;

/**
 * Plain stand-in for the verification SDK's config (outside SDK; mangled builder b_2 and region
 * c_2 in the first commit): the app's identity for the verify page, the region that picks its
 * host, and the device and install ids.
 */
public final class BdTuringConfig {
    public enum RegionType { REGION_CN, REGION_USA_EAST, REGION_SINGAPOER, REGION_BOE }

    private final String appId;
    private final String appName;
    private final String versionCode;
    private final String language;
    private final String channel;
    private final TuringEventListener eventListener;
    private volatile RegionType regionType;
    private volatile String deviceId;
    private volatile String installId;

    private BdTuringConfig(Builder b) {
        appId = b.appId;
        appName = b.appName;
        versionCode = b.versionCode;
        language = b.language;
        channel = b.channel;
        eventListener = b.eventListener;
        regionType = b.regionType;
    }

    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public String getVersionCode() { return versionCode; }
    public String getLanguage() { return language; }
    public String getChannel() { return channel; }
    public TuringEventListener getEventListener() { return eventListener; }
    public RegionType getRegionType() { return regionType; }
    public String getDeviceId() { return deviceId; }
    public String getInstallId() { return installId; }

    public BdTuringConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public BdTuringConfig setInstallId(String installId) {
        this.installId = installId;
        return this;
    }

    public void setRegionType(RegionType regionType) {
        this.regionType = regionType;
    }

    public static final class Builder {
        private String appId;
        private String appName;
        private String versionCode;
        private String language;
        private String channel;
        private TuringEventListener eventListener;
        private RegionType regionType = RegionType.REGION_CN;

        public Builder setAppId(String appId) { this.appId = appId; return this; }
        public Builder setAppName(String appName) { this.appName = appName; return this; }
        public Builder setVersionCode(String versionCode) { this.versionCode = versionCode; return this; }
        public Builder setLanguage(String language) { this.language = language; return this; }
        public Builder setChannel(String channel) { this.channel = channel; return this; }
        public Builder setEventListener(TuringEventListener listener) { this.eventListener = listener; return this; }
        public Builder setRegionType(RegionType regionType) { this.regionType = regionType; return this; }

        /** The stand-in needs no context; the page opens from the activity given to showVerifyDialog. */
        public BdTuringConfig build(Context context) {
            return new BdTuringConfig(this);
        }
    }
}
