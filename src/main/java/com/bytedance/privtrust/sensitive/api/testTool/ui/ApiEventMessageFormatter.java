package com.bytedance.privtrust.sensitive.api.testTool.ui;

import com.bytedance.privtrust.sensitive.api.testTool.data.ApiEvent;

import f.f.a.b_2;
import f.f.b.f_2;
import f.f.b.g_2;

/**
 * Turns one event into the multi-line text used when copying to the clipboard.
 */
final class ApiEventMessageFormatter extends f_2 implements b_2<ApiEvent, String> {
    public static final ApiEventMessageFormatter INSTANCE = new ApiEventMessageFormatter();

    ApiEventMessageFormatter() {
        super(1);
    }

    @Override
    public final String invoke(ApiEvent apiEvent) {
        g_2.c(apiEvent, "apiEvent");
        return apiEvent.getCurrentCount() + "\n" + apiEvent.getFormatTime() + "\n" + apiEvent.getMethodName() + "\n" + apiEvent.getClassName() + "\n" + apiEvent.getStackTrace();
    }
}
