package com.bytedance.news.common.settings;

/* Stand-in for the vendor settings SDK: fetches the app settings from the configured URL, keeps them and tells the listeners. */
public final class LazyConfig {
    public final String updateVersionCode;

    LazyConfig(String updateVersionCode) {
        this.updateVersionCode = updateVersionCode;
    }

    public static final class Builder {
        private String updateVersionCode;

        public Builder updateVersionCode(String updateVersionCode) {
            this.updateVersionCode = updateVersionCode;
            return this;
        }

        public LazyConfig build() {
            return new LazyConfig(updateVersionCode);
        }
    }
}
