package com.bytedance.accountsec;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the vendor account-security SDK (a licensed service that is not rebuilt). Its licence
 * check always refuses: init never succeeds, whatever licence it is given.
 */
public final class AccountSecInitializer {
    private static volatile boolean inited;

    private AccountSecInitializer() {
    }

    /** Checks the licence; this stand-in refuses every one, so it returns false. */
    public static boolean init(Builder builder) {
        inited = false;
        Log.w("AccountSec", TextUtils.isEmpty(builder.license)
                ? "no licence: account security not started" : "licence refused: account security not started");
        return false;
    }

    public static boolean isInited() {
        return inited;
    }

    public static final class Builder {
        final Context context;
        String license;
        String aid;
        String channel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLicense(String license) {
            this.license = license;
            return this;
        }

        public Builder setAid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public String getLicense() {
            return license;
        }
    }
}
