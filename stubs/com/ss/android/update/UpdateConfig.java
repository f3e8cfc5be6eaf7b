package com.ss.android.update;

import com.bytedance.services.app.common.context.api.AppCommonContext;

/** Stand-in for the update SDK's config, built from the host's context and strategy. */
public final class UpdateConfig {
    public final AppCommonContext context;
    public final UpdateHandler handler;
    public final String fileProviderAuthority;
    public final UpdateStrategyInfo strategy;
    public final int notifyIcon;
    public final String deviceId;

    UpdateConfig(Builder b) {
        context = b.context;
        handler = b.handler;
        fileProviderAuthority = b.authority;
        strategy = b.strategy;
        notifyIcon = b.icon;
        deviceId = b.deviceId;
    }

    public static final class Builder {
        private AppCommonContext context;
        private UpdateHandler handler;
        private String authority;
        private UpdateStrategyInfo strategy;
        private int icon;
        private String deviceId;

        public Builder setAppCommonContext(AppCommonContext v) { context = v; return this; }
        public Builder setUpdateHandler(UpdateHandler v) { handler = v; return this; }
        public Builder setFileProviderAuthority(String v) { authority = v; return this; }
        public Builder setUpdateStrategyInfo(UpdateStrategyInfo v) { strategy = v; return this; }
        public Builder setNotifyIcon(int v) { icon = v; return this; }
        public Builder setDeviceId(String v) { deviceId = v; return this; }

        public UpdateConfig build() {
            return new UpdateConfig(this);
        }
    }
}
