/*
 * Formats one event as five newline-separated lines for the copy button's joinToString: current
 * count, formatted time, method name, class name and stack trace.
 */
package com.bytedance.privtrust.sensitive.api.testTool.ui;

import com.bytedance.privtrust.sensitive.api.testTool.data.ApiEvent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class ApiEventMessageFormatter extends Lambda<String> implements Function1<ApiEvent, String> {
    public static final ApiEventMessageFormatter INSTANCE = new ApiEventMessageFormatter();

    ApiEventMessageFormatter() {
        super(1);
    }

    /**
     * The stack trace is included whatever the event's expand flag.
     */
    @Override
    public final String invoke(ApiEvent apiEvent) {
        Intrinsics.checkParameterIsNotNull(apiEvent, "apiEvent");
        return apiEvent.getCurrentCount() + "\n" + apiEvent.getFormatTime() + "\n" + apiEvent.getMethodName() + "\n" + apiEvent.getClassName() + "\n" + apiEvent.getStackTrace();
    }
}
