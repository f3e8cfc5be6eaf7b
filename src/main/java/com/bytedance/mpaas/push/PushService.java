package com.bytedance.mpaas.push;

import android.content.Context;

import com.bytedance.push.PushManager;

import org.json.JSONObject;

/** The push service: hands settings updates to the push framework. */
public class PushService implements IPushService {
    @Override
    public void updateSettings(Context context, JSONObject customData) {
        PushManager.getInstance().updateSettings(context, customData);
    }
}
