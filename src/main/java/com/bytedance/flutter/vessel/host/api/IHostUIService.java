/*
 * Declares host calls to show or hide a loading indicator or a toast, each given a Context and
 * JSON parameters.
 */
package com.bytedance.flutter.vessel.host.api;

import android.content.Context;

import com.google.gson.JsonObject;

public interface IHostUIService {
    void showLoading(Context context, JsonObject params);

    void hideLoading(Context context, JsonObject params);

    void showToast(Context context, String message, int type, JsonObject params);

    void hideToast(Context context, JsonObject params);
}
