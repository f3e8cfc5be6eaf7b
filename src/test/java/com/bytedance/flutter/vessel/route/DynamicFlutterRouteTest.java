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

    /** Creates a page of the route on the engine of the view token. */
    private static ActivityController<DynamicShowCaseActivity> create(String route, String viewToken) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicShowCaseActivity.class)
                .putExtra("route", route)
                .putExtra("viewToken", viewToken);
        return Robolectric.buildActivity(DynamicShowCaseActivity.class, intent).create();
    }

    /** The engine's Dart router: records what native sends and answers showPage with showPageAnswer. */
    private MethodChannel router(FlutterEngine engine, boolean showPageAnswer) {
        MethodChannel router = new MethodChannel(engine.getDartExecutor().getDartSide(), "tt_route_app");
        router.setMethodCallHandler((call, result) -> {
            fromNative.add(call);
            result.success("showPage".equals(call.method) ? showPageAnswer : Boolean.TRUE);
        });
        return router;
    }

    /** Opens the page on its own engine (view token) and answers showPage with showPageAnswer. */
    private ActivityController<DynamicShowCaseActivity> open(String viewToken, boolean showPageAnswer) {
        ActivityController<DynamicShowCaseActivity> controller = create("/detail", viewToken);
        router(controller.get().getFlutterEngine(), showPageAnswer).invokeMethod("onRouteChannelReady", null);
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
    public void preWarmedEngineKeepsAnEarlyReadyForEachOfItsPages() {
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

        router(created.get(0), true).invokeMethod("onRouteChannelReady", null);

        ActivityController<DynamicShowCaseActivity> controller = create("/detail", "warm");
        assertEquals(1, created.size());
        assertSame(created.get(0), controller.get().getFlutterEngine());
        assertEquals("/detail", ((Map<?, ?>) find("navigateTo").arguments).get("url"));
        fromNative.clear();
        create("/second", "warm");
        assertEquals("/second", ((Map<?, ?>) find("navigateTo").arguments).get("url"));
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
