package com.bytedance.mpaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.alog.ALog;
import com.bytedance.applog.AppLog;
import com.bytedance.mpaas.applog.IBdtrackerService;
import com.ss.android.update.IUpdateConfig;
import com.ss.android.update.UpdateConfig;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;
import com.bytedance.mpaas.alog.IALogService;
import com.bytedance.mpaas.app.AppFlags;
import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.mpaas.boe.BoeBridge;
import com.bytedance.mpaas.boe.BoeManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bytedance.mpaas.monitor.ISDKMonitorService;
import com.bytedance.mpaas.ttnet.TTNetInitTaskHooker;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.ServiceClientBuilder;
import com.bytedance.retrofit2.http.HttpGet;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The services and hooks that the start-up registers, each looked up as its callers do. */
@RunWith(RobolectricTestRunner.class)
public class MpaasServicesTest {
    public interface Api {
        @HttpGet("/env")
        Call<String> env();
    }

    @Test
    public void appInfoReadsTheBuildConfig() {
        RuntimeEnvironment.getApplication();
        AppInfoProvider info = ServiceManager.getService(AppInfoProvider.class);
        assertEquals("10000", info.getAid());
        assertEquals("local_test", info.getChannel());
        assertEquals("10000", info.getUpdateVersionCode());
    }

    @Test
    public void alogServiceHandsOutItsFiles() {
        RuntimeEnvironment.getApplication();
        IALogService alog = ServiceManager.getService(IALogService.class);
        long start = System.currentTimeMillis() - 1000;
        alog.logI("test", "line");
        List<String> files = alog.getALogFiles(start, System.currentTimeMillis() + 1000);
        assertEquals(1, files.size());
        assertTrue(new File(files.get(0)).getParent().equals(ALog.getLogDir()));
    }

    @Test
    public void sdkMonitorReportsWithSessionId() throws Exception {
        RuntimeEnvironment.getApplication();
        ISDKMonitorService monitor = ServiceManager.getService(ISDKMonitorService.class);
        monitor.init(RuntimeEnvironment.getApplication(), "42", new JSONObject().put("k", "v"),
                Collections.singletonList("svc"), null);
        monitor.monitorStatusAndDuration("42", "svc", 1, null, null);
        assertEquals(Collections.singletonList("svc"), SDKMonitorUtils.getAllowList("42", "category"));
        JSONObject event = SDKMonitorUtils.getInstance("42").events().get(0);
        assertEquals("svc", event.getString("service"));
        assertEquals(1, event.getJSONObject("category").getInt("status"));
    }

    @Test
    public void ttnetHookAddsEnvHeadersOnTheTestChannel() throws Exception {
        RuntimeEnvironment.getApplication();
        AtomicReference<String> header = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            header.set(exchange.getRequestHeaders().getFirst("X-TT-ENV") + "|" + exchange.getRequestHeaders().getFirst("X-USE-PPE"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            AppFlags.debug = true;
            BoeManager.setPpeFlag();
            BoeManager.setPpeEnv("ppe_a");
            new TTNetInitTaskHooker().after();
            ServiceClientBuilder.build("http://127.0.0.1:" + server.getAddress().getPort(), null, null, null)
                    .create(Api.class).env().execute();
            assertEquals("ppe_a|1", header.get());
        } finally {
            server.stop(0);
            ServiceClientBuilder.getInterceptors().clear();
            BoeManager.unsetPpeFlag();
        }
    }

    @Test
    public void trackerReportsPageResumeAndPause() throws Exception {
        RuntimeEnvironment.getApplication();
        IBdtrackerService tracker = ServiceManager.getService(IBdtrackerService.class);
        tracker.onActivityResume("MainActivity", 7);
        tracker.onActivityPaused();
        List<JSONObject> events = AppLog.getPendingEvents();
        JSONObject resume = events.get(events.size() - 2);
        assertEquals("page_resume", resume.getString("event"));
        assertEquals("MainActivity", resume.getJSONObject("params").getString("page"));
        assertEquals("page_pause", events.get(events.size() - 1).getString("event"));
    }

    @Test
    public void updateConfigCarriesTheAppContext() {
        RuntimeEnvironment.getApplication();
        UpdateConfig config = ServiceManager.getService(IUpdateConfig.class).getUpdateConfig();
        assertEquals("local_test", config.context.getChannel());
        assertEquals(RuntimeEnvironment.getApplication(), config.strategy.application);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.bytedance.writer_assistant_flutter.R.string.app_name),
                config.context.getAppName());
    }

    @Test
    public void boeBridgeSwitchesTheEnvironment() {
        RuntimeEnvironment.getApplication();
        BoeBridge bridge = new BoeBridge();
        JsonObject args = JsonParser.parseString("{\"params\":{\"env\":\"ppe_b\"}}").getAsJsonObject();
        try {
            bridge.setPpeFlag(null, "setPpeFlag", new JsonObject());
            bridge.setPpeEnv(null, "setPpeEnv", args);
            assertTrue(BoeManager.isPpe());
            assertEquals("ppe_b", BoeManager.getPpeEnv());
            bridge.setBoeFlag(null, "setBoeFlag", new JsonObject());
            assertEquals(2, com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils.getInstance().getServerType());
        } finally {
            bridge.unsetPpeFlag(null, "unsetPpeFlag", new JsonObject());
            bridge.unsetBoeFlag(null, "unsetBoeFlag", new JsonObject());
        }
        assertTrue(!BoeManager.isPpe());
    }
}
