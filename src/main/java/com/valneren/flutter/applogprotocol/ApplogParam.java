/*
 * Holds the fields of one app-log event. They are filled through a fluent Builder whose setters
 * each store a value and return the same builder, so calls chain before build copies them into a
 * new ApplogParam.
 */
package com.valneren.flutter.applogprotocol;

import applog.ApplogConfig;

import java.util.Map;

import org.json.JSONObject;

public class ApplogParam {
    public ApplogConfig config;
    public String event;
    public Map extra;
    public Number extValue;
    public String label;
    public JSONObject params;
    public String tag;
    public String category;
    public Number value;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public ApplogConfig config;
        public String event;
        public Map extra;
        public Number extValue;
        public String label;
        /**
         * params and extra have no setter, so they reach the built object as null unless the
         * public fields are assigned directly.
         */
        public JSONObject params;
        public String tag;
        public String category;
        public Number value;

        public Builder() {
        }

        /**
         * Copies the builder's current values, so the builder can be changed and built again
         * without affecting objects it built earlier.
         */
        public ApplogParam build() {
            return new ApplogParam(this);
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setConfig(ApplogConfig config) {
            this.config = config;
            return this;
        }

        public Builder setEvent(String event) {
            this.event = event;
            return this;
        }

        public Builder setExtValue(Number extValue) {
            this.extValue = extValue;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setValue(Number value) {
            this.value = value;
            return this;
        }
    }

    /**
     * Takes every field from the builder with no validation or defaults, so any field left unset
     * stays null.
     */
    public ApplogParam(Builder builder) {
        event = builder.event;
        params = builder.params;
        tag = builder.tag;
        label = builder.label;
        value = builder.value;
        extValue = builder.extValue;
        category = builder.category;
        extra = builder.extra;
        config = builder.config;
    }
}
