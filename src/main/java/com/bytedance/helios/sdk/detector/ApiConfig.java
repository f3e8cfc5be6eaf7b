package com.bytedance.helios.sdk.detector;

import java.util.Collections;
import java.util.List;

/**
 * What the SDK knows of one sensitive api id: the resource it touches (name for traces, id for
 * rules and sampling), the permissions it needs (mode 1: any of them, else all), the data types it
 * reads and how it is woven ("around" when the hook wraps the whole call).
 */
public class ApiConfig {
    public final int id;
    public final String resourceName;
    public final String resourceId;
    public final String[] permissions;
    public final int permissionMode;
    public final List<String> dataTypes;
    public final String invokeType;

    public ApiConfig(int id, String resourceName, String resourceId, String[] permissions, int permissionMode,
                     String invokeType) {
        this.id = id;
        this.resourceName = resourceName;
        this.resourceId = resourceId;
        this.permissions = permissions;
        this.permissionMode = permissionMode;
        this.dataTypes = Collections.singletonList(resourceId);
        this.invokeType = invokeType;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getPermissionMode() {
        return permissionMode;
    }

    public List<String> getDataTypes() {
        return dataTypes;
    }

    public String getInvokeType() {
        return invokeType;
    }
}
