package com.bytedance.ruler.bridge.model;

import java.util.Map;

/** A hybrid bridge call to be checked by the rules. */
public final class BridgeRequest {
    private final String bridgeName;
    private final BridgeType type;
    private final Map<String, Object> params;
    private final String url;
    private final String containerId;
    private final String appId;

    public BridgeRequest(String bridgeName, BridgeType type, Map<String, Object> params, String url,
                         String containerId, String appId, String extra) {
        this.bridgeName = bridgeName;
        this.type = type;
        this.params = params;
        this.url = url;
        this.containerId = containerId;
        this.appId = appId;
    }

    public String getBridgeName() {
        return bridgeName;
    }

    public BridgeType getType() {
        return type;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getAppId() {
        return appId;
    }
}
