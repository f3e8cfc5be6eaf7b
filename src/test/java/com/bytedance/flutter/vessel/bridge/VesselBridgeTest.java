package com.bytedance.flutter.vessel.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.flutter.vessel.VesselManager;
import com.bytedance.flutter.vessel.host.VesselServiceRegistry;
import com.bytedance.flutter.vessel.host.api.IHostInvokeService;
import com.bytedance.flutter.vessel.host.api.IHostRouteService;
import com.bytedance.flutter.vessel.host.impl.DefaultConnectivityImpl;
import com.bytedance.flutter.vessel.transbridge.integrete.GsonMessageCodec;
import com.bytedance.flutter.vessel.transbridge.integrete.GsonMethodCodec;
import com.bytedance.transbridge.core.IBridgeContext;
import com.bytedance.transbridge.core.IBridgeHost;
import com.bytedance.transbridgefluimpl.Bridges;
import com.bytedance.transbridgefluimpl.models.BridgeMethods;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.reactivex.Single;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugins.GeneratedPluginRegistrant;

/**
 * The "flutter/bd_vessel" bridge, with the test playing the Dart side of the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VesselBridgeTest {
    private static final String CHANNEL = "flutter/bd_vessel";

    private BinaryMessenger dart;
    private final List<MethodCall> events = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // hosts of engines from other tests would take the global events
        for (IBridgeHost host : Bridges.getInstance().getModules(IBridgeHost.class, IBridgeHost.class)) {
            Bridges.getInstance().removeModule(host.getHostView(), IBridgeHost.class);
        }
        VesselManager.getInstance().initVessel(new VesselManager.InitParamsGetter() {
            @Override
            public Context context() {
                return app;
            }

            @Override
            public Map<String, String> appInfo() {
                return Collections.singletonMap("appId", "1234");
            }

            @Override
            public VesselManager.IThreadPoolGetter threadPoolGetter() {
                return null;
            }

            @Override
            public Map<String, Integer> monitorType() {
                return null;
            }
        });
        FlutterEngine engine = new FlutterEngine(app);
        GeneratedPluginRegistrant.registerWith(engine);
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).create().get();
        engine.getActivityControlSurface().attachToActivity(activity, activity.getLifecycle());
        dart = engine.getDartExecutor().getDartSide();
        dart.setMessageHandler(CHANNEL, (message, reply) -> {
            message.rewind();
            events.add(GsonMethodCodec.INSTANCE.decodeMethodCall(message));
            reply.reply(null);
        });
    }

    /** Sends a call from Dart and answers the reply envelope. */
    private ByteBuffer callFromDart(String method, Object args) {
        final ByteBuffer[] reply = new ByteBuffer[1];
        dart.send(CHANNEL, GsonMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args)), r -> reply[0] = r);
        assertNotNull("no reply to " + method, reply[0]);
        reply[0].rewind();
        return reply[0];
    }

    /** The error code of an error envelope (a JSON array of code, message, details). */
    private static JsonArray error(ByteBuffer envelope) {
        assertEquals(GsonMethodCodec.JSON_TYPE, envelope.get());
        JsonArray array = GsonMessageCodec.INSTANCE.decodeMessage(envelope.slice()).getAsJsonArray();
        assertEquals(3, array.size());
        return array;
    }

    @Test
    public void appGetAppInfoIsAnsweredOnTheChannel() {
        JsonObject result = ((JsonElement) GsonMethodCodec.INSTANCE.decodeEnvelope(
                callFromDart("App.getAppInfo", new JsonObject()))).getAsJsonObject();

        assertEquals(1, result.get("code").getAsInt());
        assertEquals("1234", result.getAsJsonObject("data").get("appId").getAsString());
        assertTrue(result.getAsJsonObject("data").has("debugMode"));
    }

    @Test
    public void mapArgumentsInTheStandardCodecReachTheModule() {
        // plain values travel in the standard codec (prefix 1), JSON in the Gson codec (prefix 0)
        Map<String, Object> args = new HashMap<>();
        args.put("pkgName", RuntimeEnvironment.getApplication().getPackageName());

        JsonObject result = ((JsonElement) GsonMethodCodec.INSTANCE.decodeEnvelope(
                callFromDart("App.checkAppInstalled", args))).getAsJsonObject();

        assertEquals(1, result.get("code").getAsInt());
        assertTrue(result.getAsJsonObject("data").get("installed").getAsBoolean());
    }

    @Test
    public void unknownMethodAnswersMinus1000() {
        assertEquals("-1000", error(callFromDart("Nowhere.doSomething", new JsonObject())).get(0).getAsString());
    }

    @Test
    public void boeModuleRegisteredAtStartAnswers() {
        Map<?, ?> result = (Map<?, ?>) GsonMethodCodec.INSTANCE.decodeEnvelope(callFromDart("Boe.isBoe", new JsonObject()));

        assertEquals(1, result.get("code"));
        assertEquals(false, result.get("data"));
    }

    @Test
    public void moduleWithoutTheSubMethodAnswersMinus1000() {
        assertEquals("-1000", error(callFromDart("App.noSuchMethod", new JsonObject())).get(0).getAsString());
    }

    @Test
    public void failingSubMethodAnswersAnErrorResult() {
        // checkAppInstalled needs "pkgName": without it the module answers code 0, sent as error "0"
        assertEquals("0", error(callFromDart("App.checkAppInstalled", new JsonObject())).get(0).getAsString());
    }

    @Test
    public void asyncInvokeNativeAnswersOnceTheHostTookTheCall() {
        List<String> invoked = new ArrayList<>();
        VesselServiceRegistry.registerService(IHostInvokeService.class, (name, params) -> invoked.add(name));
        JsonObject args = new JsonObject();
        args.addProperty("methodName", "share");
        Map<?, ?> result = (Map<?, ?>) GsonMethodCodec.INSTANCE.decodeEnvelope(callFromDart("App.invokeNative", args));

        assertEquals(Collections.singletonList("share"), invoked);
        assertEquals(1, result.get("code"));
    }

    @Test
    public void openAppWithOnlyAPackageNameHandsThePackageToTheHost() {
        List<String> opened = new ArrayList<>();
        VesselServiceRegistry.registerService(IHostRouteService.class, (context, schema, extras) -> opened.add(schema));
        JsonObject args = new JsonObject();
        args.addProperty("pkgName", "com.example.other");

        JsonObject result = ((JsonElement) GsonMethodCodec.INSTANCE.decodeEnvelope(
                callFromDart("App.openApp", args))).getAsJsonObject();

        assertEquals(Collections.singletonList("com.example.other"), opened);
        assertEquals(1, result.get("code").getAsInt());
    }

    @Test
    public void typedMethodAnswersItsTypedResult() {
        VesselBridgeManager.register("Greeting.hello", new BridgeMethods.TypedPublicMethod<Map<String, String>, String>() {
            @Override
            public Single call(IBridgeContext context, String method, Map<String, String> params) {
                return Single.just("hello " + params.get("name"));
            }
        });
        JsonObject args = new JsonObject();
        args.addProperty("name", "dart");

        Map<?, ?> result = (Map<?, ?>) GsonMethodCodec.INSTANCE.decodeEnvelope(callFromDart("Greeting.hello", args));

        assertEquals(1, result.get("code"));
        assertEquals("hello dart", result.get("data"));
    }

    @Test
    public void eventIsPostedToDart() {
        JsonObject data = new JsonObject();
        data.addProperty("installId", "42");
        VesselBridgeManager.postEventToFlutter(null, "AppTool.onDidIidReceive", data);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals("AppTool.onDidIidReceive", events.get(0).method);
        assertEquals("42", ((JsonElement) events.get(0).arguments).getAsJsonObject().get("installId").getAsString());
    }

    @Test
    public void connectivityChangeIsPostedToDart() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        events.clear();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals("Connectivity.typeChanged", events.get(0).method);
        assertEquals(DefaultConnectivityImpl.ConnectivityResult.wifi.ordinal(),
                ((JsonElement) events.get(0).arguments).getAsJsonObject().get("type").getAsInt());
    }
}
