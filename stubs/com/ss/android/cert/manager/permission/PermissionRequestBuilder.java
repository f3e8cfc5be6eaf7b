package com.ss.android.cert.manager.permission;

import java.util.HashMap;

import permission.PermissionState;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The permissions to ask for, by name, and who gets the answer. */
public class PermissionRequestBuilder {
    HashMap<String, PermissionState> permissions = new HashMap<>();
    PermissionManager.PermissionCallback callback;

    public PermissionRequestBuilder withPermissions(HashMap<String, PermissionState> permissions) {
        if (permissions != null) {
            this.permissions = permissions;
        }
        return this;
    }

    public PermissionRequestBuilder setCallback(PermissionManager.PermissionCallback callback) {
        this.callback = callback;
        return this;
    }
}
