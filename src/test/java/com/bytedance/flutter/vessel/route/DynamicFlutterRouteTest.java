package com.bytedance.flutter.vessel.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bytedance.flutter.vessel.impl.dynamic.DynamicShowCaseActivity;
import com.bytedance.flutter.vessel.route.viewbuilder.PluginRegisterCallback;
import com.bytedance.flutter.vessel.utils.FlutterHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The route flow on "tt_route_app", with the test playing the Dart router.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicFlutterRouteTest {
    private final List<MethodCall> fromNative = new ArrayList<>();

    /** Opens the page on its own engine (view token) and answers showPage with showPageAnswer. */
    private ActivityController<DynamicShowCaseActivity> open(String viewToken, boolean showPageAnswer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicShowCaseActivity.class)
                .putExtra("route", "/detail")
                .putExtra("viewToken", viewToken);
        ActivityController<DynamicShowCaseActivity> controller =
                Robolectric.buildActivity(DynamicShowCaseActivity.class, intent).create();
        MethodChannel router = new MethodChannel(
                controller.get().getFlutterEngine().getDartExecutor().getDartSide(), "tt_route_app");
        router.setMethodCallHandler((call, result) -> {
            fromNative.add(call);
            result.success("showPage".equals(call.method) ? showPageAnswer : Boolean.TRUE);
        });
        router.invokeMethod("onRouteChannelReady", null);
        return controller.start().resume();
    }

    private MethodCall find(String method) {
        for (MethodCall call : fromNative) {
            if (call.method.equals(method)) {
                return call;
            }
        }
        throw new AssertionError(method + " was not sent; got " + fromNative.size() + " calls");
    }

    @Test
    public void openedPageNavigatesAndShowsWhenDartAgrees() {
        ActivityController<DynamicShowCaseActivity> controller = open("routeShown", true);

        Map<?, ?> navigate = (Map<?, ?>) find("navigateTo").arguments;
        assertEquals("/detail", navigate.get("url"));
        assertEquals(controller.get().getUniquePageName(), navigate.get("route"));
        find("showPage");
        Map<?, ?> lifecycle = (Map<?, ?>) find("lifecycle").arguments;
        assertEquals("appear", lifecycle.get("state"));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void pageFinishesWhenDartRefusesToShowIt() {
        ActivityController<DynamicShowCaseActivity> controller = open("routeRefused", false);

        find("showPage");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void dartPopFlutterViewFinishesThePage() {
        ActivityController<DynamicShowCaseActivity> controller = open("routePopped", true);
        MethodChannel router = new MethodChannel(
                controller.get().getFlutterEngine().getDartExecutor().getDartSide(), "tt_route_app");
        Map<String, Object> args = new HashMap<>();
        args.put("routeName", controller.get().getUniquePageName());

        router.invokeMethod("popFlutterView", args);

        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void preWarmedEngineIsTheOneThePageUses() {
        List<FlutterEngine> created = new ArrayList<>();
        RouteAppPlugin.addFlutterViewListener(new RouteAppPlugin.IFlutterEngineListener() {
            @Override
            public void onFlutterEngineCreated(String route, FlutterEngine engine, PluginRegistry registry) {
                created.add(engine);
            }

            @Override
            public void onFlutterEngineDestroyed(String route, FlutterEngine engine, PluginRegistry registry) {
            }
        });
        RouteAppPlugin.preCreateFlutterEngine(RuntimeEnvironment.getApplication(), "warm", null, new PluginRegisterCallback() {
            @Override
            public void onPluginRegister(FlutterEngine engine, PluginRegistry registry) {
                FlutterHelper.callGeneratedPluginRegistrant(engine, registry);
            }
        });

        ActivityController<DynamicShowCaseActivity> controller = open("warm", true);

        assertEquals(1, created.size());
        assertSame(created.get(0), controller.get().getFlutterEngine());
        find("navigateTo");
    }

    @Test
    public void dartEntrypointSpawnsAnEngineRunningIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicShowCaseActivity.class)
                .putExtra("route", "/second")
                .putExtra("dartEntrypoint", "secondMain");

        DynamicShowCaseActivity page = Robolectric.buildActivity(DynamicShowCaseActivity.class, intent).create().get();

        assertEquals("secondMain", page.getFlutterEngine().getDartExecutor().getEntrypoint());
    }
}
