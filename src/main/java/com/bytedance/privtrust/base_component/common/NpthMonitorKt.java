/*
 * Keeps a static list of callbacks and fans each enqueued event out to all of them, logging before
 * and after. registerCallback appends to the list and setRegisteredCallback replaces it.
 * monitorEnqueue runs the callbacks in list order.
 */
package com.bytedance.privtrust.base_component.common;

import android.util.Log;

import com.bytedance.crash.entity.e_2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class NpthMonitorKt {
    private static List<Function1<e_2, Object>> registeredCallback = new ArrayList<>();

    public static final List<Function1<e_2, Object>> getRegisteredCallback() {
        return registeredCallback;
    }

    public static final void setRegisteredCallback(List<Function1<e_2, Object>> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        registeredCallback = list;
    }

    public static final void monitorEnqueue(e_2 params) {
        Intrinsics.checkParameterIsNotNull(params, "eventBody");
        Log.i("NpthMonitor-->>", "Npth upload triggered.");
        monitorEnqueueCallback(params);
        Log.i("NpthMonitor-->>", "Npth upload finished. " + params.a() + " enqueued.");
    }

    public static final void monitorEnqueueCallback(e_2 params) {
        Intrinsics.checkParameterIsNotNull(params, "eventBody");
        // Callbacks run synchronously and their return values are ignored. A callback registered
        // twice runs twice. An exception from one callback stops the remaining ones and reaches
        // the caller.
        for (Function1<e_2, Object> callback : registeredCallback) {
            callback.invoke(params);
        }
    }

    public static final void registerCallback(Function1<? super e_2, ? extends Object> func) {
        Intrinsics.checkParameterIsNotNull(func, "func");
        registeredCallback.add((Function1<e_2, Object>) func);
    }
}
