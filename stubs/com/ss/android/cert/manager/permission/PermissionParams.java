package com.ss.android.cert.manager.permission;

import java.util.HashMap;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** Extras handed back with the answer, and who gets it. */
public class PermissionParams {
    HashMap extras;
    PermissionManager.PermissionCallback callback;

    public PermissionParams setExtras(HashMap extras) {
        this.extras = extras;
        return this;
    }

    public PermissionParams setCallback(PermissionManager.PermissionCallback callback) {
        this.callback = callback;
        return this;
    }
}
