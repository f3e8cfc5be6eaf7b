package com.bytedance.applog;

import org.json.JSONObject;

/* Stand-in for the vendor event-log SDK (not served): ids, common params and an event queue that flush() posts to the configured send URI. */
public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid,
                       String oldSsid, String newSsid);

    void onRemoteConfigGet(boolean changed, JSONObject config);
}
