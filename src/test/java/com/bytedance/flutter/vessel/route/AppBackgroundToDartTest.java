package com.bytedance.flutter.vessel.route;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.bytedance.flutter.vessel.impl.dynamic.DynamicShowCaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/** Before consent the container asks the host's process provider whether the app went to the background. */
@RunWith(RobolectricTestRunner.class)
public class AppBackgroundToDartTest {
    private static void setImportance(Application app, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void dartHearsBackgroundAndForeground() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DynamicShowCaseActivity.class).putExtra("route", "/detail");
        ActivityController<DynamicShowCaseActivity> controller =
                Robolectric.buildActivity(DynamicShowCaseActivity.class, intent).create();
        List<Object> states = new ArrayList<>();
        new MethodChannel(controller.get().getFlutterEngine().getDartExecutor().getDartSide(), "tt_route_app")
                .setMethodCallHandler((call, result) -> {
                    if ("lifecycle".equals(call.method) && "".equals(((Map<?, ?>) call.arguments).get("route"))) {
                        states.add(((Map<?, ?>) call.arguments).get("state"));
                    }
                    result.success(Boolean.TRUE);
                });
        controller.start().resume();

        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        setImportance(app, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.start().resume();

        assertEquals(List.of("background", "foreground"), states);
    }
}
