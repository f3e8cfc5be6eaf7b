package com.bd.mpaas.timon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.mpaas.app.PrivacyUtils;
import com.bytedance.mpaas.setting.SettingsInitTaskHook;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.news.common.settings.SettingsManager;
import com.ss.android.init.tasks.WaitVesselInitTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ClipboardSuiteInitServiceImplTest {
    @Test
    public void clipboardFollowsTheFetchedSettings() throws Exception {
        RuntimeEnvironment.getApplication();
        ClipboardSuiteInitServiceImpl service = new ClipboardSuiteInitServiceImpl();
        assertTrue(service.makeSureSuiteInit());
        assertFalse(service.isClipboardEnabled());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"data\":{\"settings\":{\"enable_timon_clipboard\":1}}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            ServiceManager.registerService(SettingsInitTaskHook.class,
                    builder -> builder.url("http://127.0.0.1:" + server.getAddress().getPort() + "/settings"));
            PrivacyUtils.setAgreed(true);
            new WaitVesselInitTask().run();
            SettingsManager.updateSettings();
        } finally {
            server.stop(0);
            ServiceManager.unregisterService(SettingsInitTaskHook.class);
        }
        assertTrue(service.isClipboardEnabled());
    }
}
