package com.bytedance.flutter.vessel.host.api;

import android.content.Context;

import com.google.gson.k_2;

public interface IHostUIService {
    void showLoading(Context context, k_2 params);

    void hideLoading(Context context, k_2 params);

    /**
     * type is a plain int whose accepted values are not restricted here.
     */
    void showToast(Context context, String message, int type, k_2 params);

    void hideToast(Context context, k_2 params);
}
