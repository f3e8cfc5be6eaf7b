package turing;

import org.json.JSONObject;

/** Plain stand-in for the verification SDK's event listener (outside SDK; mangled K3.d in the first commit). */
public interface TuringEventListener {
    void onEvent(String event, JSONObject data);
}
