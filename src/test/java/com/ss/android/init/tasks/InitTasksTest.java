package com.ss.android.init.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;
import com.bytedance.accountsec.AccountSecInitializer;
import com.bytedance.applog.AppLog;
import com.bytedance.crash.Npth;
import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.fresco.Initializer;
import com.bytedance.framwork.core.sdkmonitor.NetMonitor;
import com.bytedance.mpaas.app.AppFlags;
import com.bytedance.mpaas.app.PrivacyUtils;
import com.bytedance.mpaas.applog.IBdtrackerService;
import com.bytedance.mpaas.boe.BoeManager;
import com.bytedance.mpaas.hook.HookRegistry;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.push.PushManager;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.HttpResponse;
import com.bytedance.retrofit2.client.ServiceClientBuilder;
import com.bytedance.retrofit2.http.HttpGet;
import com.bytedance.share.ShareSdk;
import com.bytedance.timon_monitor_impl.MonitorLifecycleServiceImpl;
import com.bytedance.timonbase.TMEnv;
import com.bytedance.timonsdk.TimonSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import saitama.SaitamaInitializer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The start-up tasks' effects, each through the Application's own start. */
@RunWith(RobolectricTestRunner.class)
public class InitTasksTest {
    private HttpServer server;
    private final AtomicReference<String> lastQuery = new AtomicReference<>();

    public interface Api {
        @HttpGet("/api/ping")
        Call<String> ping();
    }

    @Before
    public void startServer() throws Exception {
        RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastQuery.set(exchange.getRequestURI().getRawQuery());
            boolean fail = exchange.getRequestURI().getPath().contains("fail");
            byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String awaitDeviceId() throws InterruptedException {
        for (int i = 0; i < 200 && AppLog.getDid() == null; i++) {
            Thread.sleep(10);
        }
        return AppLog.getDid();
    }

    @Test
    public void deviceIdReachesPushPayAndTrackerListeners() throws Exception {
        String did = awaitDeviceId();
        assertNotNull(did);
        IBdtrackerService tracker = ServiceManager.getService(IBdtrackerService.class);
        assertEquals(did, tracker.getDeviceId());
        for (int i = 0; i < 200 && !(did.equals(PushManager.getInstance().getDeviceId())
                && did.equals(TTCJPayUtils.getInstance().getDeviceId())); i++) {
            Thread.sleep(10);
        }
        assertEquals(did, PushManager.getInstance().getDeviceId());
        assertEquals(did, TTCJPayUtils.getInstance().getDeviceId());
        assertEquals(did, Npth.getCommonParams().getDeviceId());
        assertEquals("10000", Npth.getCommonParams().getCommonParams().get("aid"));
    }

    @Test
    public void networkCarriesCommonParamsAndReportsErrors() throws Exception {
        String did = awaitDeviceId();
        Api api = ServiceClientBuilder.build(base(), null, null, null).create(Api.class);
        HttpResponse<String> response = api.ping().execute();
        assertEquals("pong", response.body());
        assertTrue(lastQuery.get(), lastQuery.get().contains("device_id=" + did));
        assertTrue(lastQuery.get().contains("aid=10000"));

        int before = NetMonitor.getReports().size();
        assertEquals(500, ServiceClientBuilder.build(base() + "/fail", null, null, null).create(Api.class).ping().execute().code());
        JSONObject report = NetMonitor.getReports().get(before);
        assertEquals("api_error", report.getString("type"));
        assertEquals(500, report.getInt("status"));
    }

    @Test
    public void imageHookRewritesImageUris() {
        Uri uri = Initializer.getConfig().transform(Uri.parse("https://img.cdn.example/novel-pic/a.image?w=100"));
        assertEquals("https://img.cdn.example/novel-pic/a.image", uri.toString());
        Uri png = Uri.parse("https://img.cdn.example/novel-pic/a.png?w=1");
        assertEquals(png, Initializer.getConfig().transform(png));
    }

    @Test
    public void accountSecurityRefusesTheEmptyLicence() {
        assertFalse(AccountSecInitializer.isInited());
    }

    @Test
    public void shareStartsAndHookUsageIsUploaded() {
        assertTrue(ShareSdk.isStarted());
        assertTrue(HookRegistry.getUsedHooks().isEmpty());
        boolean uploaded = false;
        for (JSONObject event : AppLog.getPendingEvents()) {
            if (HookRegistry.EVENT.equals(event.optString("event"))) {
                uploaded = event.optJSONObject("params").optJSONArray("hooks").toString()
                        .contains(BdtrackerInitTaskHook.class.getName());
            }
        }
        assertTrue(uploaded);
    }

    @Test
    public void privacySdkWaitsForTheUsersAgreement() {
        assertFalse(TMEnv.INSTANCE.getInitialed());
        PrivacyUtils.setAgreed(true);
        new TimonInitTask().run();
        assertTrue(TMEnv.INSTANCE.getInitialed());
        assertTrue(TimonSdk.INSTANCE.getServices().stream().anyMatch(s -> s instanceof MonitorLifecycleServiceImpl));
    }

    @Test
    public void testToolStartsOnlyInDebuggableBuildsOnTheTestChannel() {
        assertFalse(SaitamaInitializer.isInitialized());
        assertTrue(VesselEnvironment.isTestChannel());
        AppFlags.debuggable = true;
        new SaitamaInitTask().run();
        assertTrue(SaitamaInitializer.isInitialized());
    }

    @Test
    public void environmentSwitchFromLaunchIntent() {
        AppFlags.debug = true;
        Intent intent = new Intent().putExtra("app_env", "ppe").putExtra("x_tt_env", "ppe_x");
        BoeManager.changeEnvForBytest(intent);
        assertTrue(BoeManager.isPpe());
        assertEquals("ppe_x", BoeManager.getPpeEnv());
        BoeManager.changeEnvForBytest(new Intent().putExtra("app_env", "online"));
        assertFalse(BoeManager.isPpe());
        assertEquals("", BoeManager.getPpeEnv());
    }

    @Test
    public void cronetErrorCodeIgnoresInternalCode() throws Exception {
        JSONObject json = new JSONObject();
        new TTNetInitTask().tryAddCronetErrCode(new Exception("net::ERR InternalErrorCode= -3"), json);
        assertNull(json.opt("cronet_error_code"));
        assertEquals("-3", json.getString("cronet_internal_error_code"));
        new TTNetInitTask().tryAddCronetErrCode(new Exception("ErrorCode= -1 05, x"), json);
        assertEquals("-105", json.getString("cronet_error_code"));
    }
}
