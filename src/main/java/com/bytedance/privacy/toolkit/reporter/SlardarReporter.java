/*
 * Forwards toolkit events to a monitor obtained once from SDKMonitorUtils at construction. Privacy
 * API events become a category object holding actionType and a nested actionContent, while init
 * durations are sent as a metric.
 */
package com.bytedance.privacy.toolkit.reporter;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;
import com.bytedance.framwork.core.sdkmonitor.g_2;
import com.bytedance.privacy.toolkit.bean.IEvent;
import com.bytedance.privacy.toolkit.bean.PrivacyApiEvent;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class SlardarReporter implements IReporter {
    private final g_2 mMonitor;

    public SlardarReporter() {
        g_2 sDKMonitor = SDKMonitorUtils.a("YOUR_AID");
        // Kotlin's check throws NullPointerException if no monitor came back, so the field is
        // never null.
        Intrinsics.checkNotNullExpressionValue(sDKMonitor, "SDKMonitorUtils.getInstance(Constant.AID)");
        this.mMonitor = sDKMonitor;
    }

    @Override
    public final void doReport(IEvent event) throws JSONException {
        Intrinsics.checkNotNullParameter(event,"event");
        // Events of any other type are ignored without error.
        if(event instanceof PrivacyApiEvent){
            JSONObject category = new JSONObject();
            category.put("actionType", ((PrivacyApiEvent) event).getActionType());
            JSONObject metric = new JSONObject();
            metric.put("timestamp", ((PrivacyApiEvent) event).getTimestamp());
            metric.put("content", ((PrivacyApiEvent) event).getContent());
            metric.put("backtrace", ((PrivacyApiEvent) event).getBacktrace());
            metric.put("scene", ((PrivacyApiEvent) event).getScene());
            // Resulting shape: {"actionType": …, "actionContent": {"timestamp", "content",
            // "backtrace", "scene"}}.
            category.put("actionContent", metric);
            this.mMonitor.a("pravicy_api_call", category, null, null);
        }
    }


    @Override
    public void doReportInitEvnt(long time) {
        try {
            JSONObject metric = new JSONObject();
            metric.put("duration", time);
            mMonitor.a("privacy_init_duration", null, metric, null);
        } catch (Throwable t) {
            // sneakyThrow always throws itself, so this outer throw only satisfies the compiler.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the original
        // throwable propagates unchanged.
        throw (T) thrown;
    }
}
