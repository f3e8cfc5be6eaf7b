package com.ss.android.init.tasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bytedance.applog.AppLogInitConfig;
import com.bytedance.applog.UriConfig;
import com.bytedance.mpaas.applog.IBdtrackerService;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The event log sends by itself, to a server on 127.0.0.1 set by the SDK's init hook. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A new start of the event-log task, its send URI on this machine. */
    private void restartEventLog() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
        }
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/service/2/app_log/";
        ServiceManager.registerService(BdtrackerInitTaskHook.class, new BdtrackerInitTaskHook() {
            @Override
            public void before(AppLogInitConfig config) {
                config.setUriConfig(new UriConfig.Builder().setSendUris(new String[]{uri}).build());
            }

            @Override
            public void after() {
            }
        });
        new BdtrackerInitTask().run();
    }

    private void awaitSent(String event) throws InterruptedException {
        for (String body = bodies.poll(5, TimeUnit.SECONDS); body != null; body = bodies.poll(5, TimeUnit.SECONDS)) {
            if (body.contains("\"" + event + "\"")) {
                return;
            }
        }
        throw new AssertionError(event + " was not sent");
    }

    @Test
    public void eventsGoOutUnflushedAndAFreshRegistrationTellsEachListenerOnce() throws Exception {
        IBdtrackerService tracker = ServiceManager.getService(IBdtrackerService.class);
        restartEventLog();
        tracker.onEventV3("first", null);
        awaitSent("first");

        RuntimeEnvironment.getApplication().getSharedPreferences("applog_stats", Context.MODE_PRIVATE)
                .edit().clear().commit();
        AtomicInteger told = new AtomicInteger();
        tracker.registerDataListener((did, iid) -> told.incrementAndGet());
        restartEventLog();
        tracker.onEventV3("second", null); // sent by the worker after the new ids are made
        awaitSent("second");
        assertEquals(1, told.get());
    }
}
