package com.bytedance.helios.sdk.utils;

import android.app.Service;
import android.content.Intent;

import com.bytedance.helios.api.consumer.Logger;

/**
 * Traces service starts: services call it from onStartCommand, as screens call ActivityTracer.
 */
public class ServiceLifecycle {
    public static void onStartCommand(Service service, Intent intent, int flags, int startId) {
        Logger.d("Helios-Service", "onStartCommand " + service.getClass().getName() + " startId=" + startId
                + " action=" + (intent == null ? null : intent.getAction()));
    }
}
