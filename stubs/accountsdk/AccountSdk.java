package accountsdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the account (sign-in) SDK's entry (outside SDK): its event listener keeps the
 * events it is given, in order.
 */
public final class AccountSdk {
    private static final AccountSdk INSTANCE = new AccountSdk();
    private final EventListener eventListener = new EventListener();

    public static AccountSdk getInstance() {
        return INSTANCE;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public static final class EventListener {
        private final List<String> events = new ArrayList<>();

        /** Keeps "name data" for each event. */
        public synchronized void onEvent(String event, JSONObject data) {
            events.add(event + " " + data);
        }

        public synchronized List<String> getEvents() {
            return new ArrayList<>(events);
        }
    }
}
