package event;

import android.util.Log;

import org.json.JSONObject;

/** Plain stand-in for the app's event-log entry that the cert monitor adapter hands events to (outside): writes them to the log. */
public final class EventLogger {
    private EventLogger() {
    }

    public static void onEvent(String event, JSONObject params) {
        Log.i("EventLogger", event + " " + params);
    }
}
