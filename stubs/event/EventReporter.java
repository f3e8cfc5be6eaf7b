package event;

import android.util.Log;

import certapi.IMonitorAdapter;
import manager.CertManager;

import org.json.JSONObject;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The SDK's events go to the host's monitor adapter. */
public final class EventReporter {
    private EventReporter() {
    }

    public static void report(String event, JSONObject params) {
        IMonitorAdapter adapter = CertManager.getInstance().getMonitorAdapter();
        if (adapter != null) {
            adapter.onEvent(event, params == null ? new JSONObject() : params);
        } else {
            Log.i("EventReporter", event + " " + params);
        }
    }
}
