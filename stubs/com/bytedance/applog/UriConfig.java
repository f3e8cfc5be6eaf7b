package com.bytedance.applog;

/* Stand-in for the vendor event-log SDK (not served): ids, common params and an event queue that flush() posts to the configured send URI. */
public final class UriConfig {
    public final DomainConfig domain;
    public final String[] sendUris;
    public final String[] realUris;
    public final String settingUri;

    UriConfig(Builder b) {
        domain = b.domain;
        sendUris = b.sendUris;
        realUris = b.realUris;
        settingUri = b.settingUri;
    }

    public static final class Builder {
        private DomainConfig domain;
        private String[] sendUris = new String[0];
        private String[] realUris = new String[0];
        private String settingUri;

        public Builder setDomain(DomainConfig domain) {
            this.domain = domain;
            return this;
        }

        public Builder setSendUris(String[] sendUris) {
            this.sendUris = sendUris;
            return this;
        }

        public Builder setRealUris(String[] realUris) {
            this.realUris = realUris;
            return this;
        }

        public Builder setSettingUri(String settingUri) {
            this.settingUri = settingUri;
            return this;
        }

        public UriConfig build() {
            return new UriConfig(this);
        }
    }
}
