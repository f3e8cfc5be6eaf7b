package com.bytedance.bdturing.verify.request;

import android.net.Uri;

/**
 * Plain stand-in for the verification SDK's request base (outside SDK): one kind of verification.
 * The SDK opens the page "&lt;host&gt;/&lt;service type&gt;" and the request adds its query params.
 */
public abstract class AbstractRequest {
    /** Appends this request's query params, each as "&amp;name=value": type and verify_type here. */
    public void buildUrl(StringBuilder builder) {
        appendParam(builder, "type", String.valueOf(getType()));
        appendParam(builder, "verify_type", getVerifyType());
    }

    /** The kind of verification by name. */
    public abstract String getVerifyType();

    /** The page path on the verification host. */
    public String getServiceType() {
        return "verify";
    }

    /** The kind of verification by number. */
    public abstract int getType();

    /** How many verification events the page may report; 0 sets no limit. */
    public int getEventLimits() {
        return 0;
    }

    /** Appends "&amp;name=value" URL-encoded; a null value is left out. */
    protected static void appendParam(StringBuilder builder, String name, String value) {
        if (value != null) {
            builder.append('&').append(name).append('=').append(Uri.encode(value));
        }
    }
}
