/*
 * Push service contract with one operation that applies custom JSON settings for a context.
 */
package com.bytedance.mpaas.push;

import android.content.Context;

import com.bytedance.news.common.service.manager.IService;

import org.json.JSONObject;

public interface IPushService extends IService {

    void updateSettings(Context context, JSONObject customData);
}
