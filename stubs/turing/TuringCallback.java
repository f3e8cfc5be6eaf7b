package turing;

import org.json.JSONObject;

/** Plain stand-in for the verification SDK's answer callback (outside SDK; mangled K3.c_2 in the first commit). */
public interface TuringCallback {
    void onSuccess(int code, JSONObject extra);

    void onFail(int code, JSONObject extra);
}
