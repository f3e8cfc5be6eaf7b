package certapi;

import org.json.JSONObject;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** What the host gives the SDK for its events. */
public interface IMonitorAdapter {
    int getAppId();

    void onEvent(String eventName, JSONObject params);
}
