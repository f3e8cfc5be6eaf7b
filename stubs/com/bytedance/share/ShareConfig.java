package com.bytedance.share;

/** Stand-in for the share SDK's config (the share SDK is not served). */
public final class ShareConfig {
    public final ShareAppConfig appConfig;
    public final ShareEventCallback eventCallback;
    public final ShareImageLoader imageLoader;
    public final Object panelConfig;
    public final ShareNetworkConfig networkConfig;
    public final ShareDownloadConfig downloadConfig;
    public final SharePermissionConfig permissionConfig;
    public final ShareUiConfig uiConfig;
    public final boolean debug;
    public final boolean boe;

    ShareConfig(Builder b) {
        appConfig = b.appConfig;
        eventCallback = b.eventCallback;
        imageLoader = b.imageLoader;
        panelConfig = b.panelConfig;
        networkConfig = b.networkConfig;
        downloadConfig = b.downloadConfig;
        permissionConfig = b.permissionConfig;
        uiConfig = b.uiConfig;
        debug = b.debug;
        boe = b.boe;
    }

    public static final class Builder {
        private ShareAppConfig appConfig;
        private ShareEventCallback eventCallback;
        private ShareImageLoader imageLoader;
        private Object panelConfig;
        private ShareNetworkConfig networkConfig;
        private ShareDownloadConfig downloadConfig;
        private SharePermissionConfig permissionConfig;
        private ShareUiConfig uiConfig;
        private boolean debug;
        private boolean boe;

        public Builder setAppConfig(ShareAppConfig v) { appConfig = v; return this; }
        public Builder setEventCallback(ShareEventCallback v) { eventCallback = v; return this; }
        public Builder setImageLoader(ShareImageLoader v) { imageLoader = v; return this; }
        public Builder setPanelConfig(Object v) { panelConfig = v; return this; }
        public Builder setNetworkConfig(ShareNetworkConfig v) { networkConfig = v; return this; }
        public Builder setDownloadConfig(ShareDownloadConfig v) { downloadConfig = v; return this; }
        public Builder setPermissionConfig(SharePermissionConfig v) { permissionConfig = v; return this; }
        public Builder setUiConfig(ShareUiConfig v) { uiConfig = v; return this; }
        public Builder setDebug(boolean v) { debug = v; return this; }
        public Builder setBoe(boolean v) { boe = v; return this; }

        public ShareConfig build() {
            return new ShareConfig(this);
        }
    }
}
