package com.bytedance.news.common.settings;

import android.content.Context;

/* Stand-in for the vendor settings SDK: fetches the app settings from the configured URL, keeps them and tells the listeners. */
public final class SettingsConfig {
    public static final String DEFAULT_URL = "https://settings.example/service/settings/v3/";

    public final Context context;
    public final SettingsRequestService requestService;
    public final SettingsStorageFactory storageFactory;
    public final boolean isMainProcess;
    public final String updateVersionCode;
    public final String url;

    SettingsConfig(Builder b) {
        context = b.context;
        requestService = b.requestService;
        storageFactory = b.storageFactory;
        isMainProcess = b.isMainProcess;
        updateVersionCode = b.updateVersionCode;
        url = b.url;
    }

    public static final class Builder {
        private Context context;
        private SettingsRequestService requestService;
        private SettingsStorageFactory storageFactory;
        private boolean isMainProcess;
        private String updateVersionCode;
        private String url = DEFAULT_URL;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder requestService(SettingsRequestService requestService) {
            this.requestService = requestService;
            return this;
        }

        public Builder storageFactory(SettingsStorageFactory storageFactory) {
            this.storageFactory = storageFactory;
            return this;
        }

        public Builder isMainProcess(boolean isMainProcess) {
            this.isMainProcess = isMainProcess;
            return this;
        }

        public Builder updateVersionCode(String updateVersionCode) {
            this.updateVersionCode = updateVersionCode;
            return this;
        }

        /** The settings URL; a hook may point it elsewhere. */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public SettingsConfig build() {
            return new SettingsConfig(this);
        }
    }
}
