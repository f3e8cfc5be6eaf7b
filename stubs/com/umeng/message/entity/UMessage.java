package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the vendor push SDK's message: custom payload, title and text of the body. */
public class UMessage {
    public String custom;
    public String title;
    public String text;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.getJSONObject("body");
        custom = body.optString("custom", null);
        title = body.optString("title", null);
        text = body.optString("text", null);
    }
}
