package com.bytedance.mpaas.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.mpaas.app.PrivacyUtils;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.push.PushManager;
import com.bytedance.ruler.Ruler;
import com.bytedance.ruler.debug.ui.data.StrategyActivities.DataResourceMergeStrategyActivity;
import com.bytedance.timon.ruler.adapter.impl.IRulerBusinessService;
import com.bytedance.timonbase.TMEnv;
import com.bytedance.timonbase.config.TMConfigService;
import com.bytedance.timonbase.service.TimonServiceLocator;
import com.bytedance.writer_assistant_flutter.R;
import com.ss.android.init.tasks.InitSettingsTask;
import com.ss.android.init.tasks.TimonInitTask;
import com.ss.android.init.tasks.WaitVesselInitTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** The settings fetched at start and what reads them: push, Timon's config keys, the rule engine. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJoinTest {
    private static HttpServer server;
    private static volatile String ruler = "{}";
    private static final AtomicInteger requests = new AtomicInteger();

    /** Before the app starts, the settings host points at a local server. */
    @BeforeClass
    public static void startSettingsServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = ("{\"data\":{\"settings\":{\"push\":1,\"monitor\":{\"version\":\"v7\"},\"ruler\":" + ruler + "}}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ServiceManager.registerService(SettingsInitTaskHook.class,
                builder -> builder.url("http://127.0.0.1:" + server.getAddress().getPort() + "/settings"));
    }

    @AfterClass
    public static void stopSettingsServer() {
        server.stop(0);
    }

    /** The next test is a new process: the settings SDK has not been told of the agreement yet. */
    @After
    public void newProcess() {
        SettingsManager.setPrivacyAgreed(false);
        requests.set(0);
    }

    private static void awaitStoredSettings() throws InterruptedException {
        for (int i = 0; i < 500 && SettingsManager.getSettings(RuntimeEnvironment.getApplication()) == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(SettingsManager.getSettings(RuntimeEnvironment.getApplication()));
    }

    /** The user has agreed; a new start (a fresh process) runs Timon. */
    private static void startTimonAgreed() {
        PrivacyUtils.setAgreed(true);
        TMEnv.INSTANCE.setInitialed(false);
        new TimonInitTask().run();
    }

    /** Later in that start, WaitVesselInitTask tells the settings SDK of the agreement. */
    private static void tellSettingsOfTheAgreement() {
        new WaitVesselInitTask().run();
    }

    @Test
    public void startFetchesTheSettingsForTheListenersOnceTheUserHasAgreed() throws Exception {
        Thread.sleep(300);
        assertEquals(0, requests.get());
        PrivacyUtils.setAgreed(true);
        tellSettingsOfTheAgreement();
        awaitStoredSettings();
        for (int i = 0; i < 500 && PushManager.getInstance().getSettings() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, PushManager.getInstance().getSettings().getInt("push"));
    }

    @Test
    public void timonServesSettingsKeysThatHaveNoFetcher() throws Exception {
        PrivacyUtils.setAgreed(true);
        tellSettingsOfTheAgreement();
        awaitStoredSettings();
        startTimonAgreed();
        assertEquals("v7", TMConfigService.getConfigJson("monitor").get("version").getAsString());
    }

    @Test
    public void ruleStrategiesArrivingLaterAreApplied() throws Exception {
        ruler = "{}";
        PrivacyUtils.setAgreed(true);
        tellSettingsOfTheAgreement();
        awaitStoredSettings();
        // The next start (a fresh process): its fetch is held until WaitVesselInitTask, after Timon has started.
        SettingsManager.setPrivacyAgreed(false);
        new InitSettingsTask().run();
        startTimonAgreed();
        TimonServiceLocator.get().getService(IRulerBusinessService.class);
        ruler = "{\"late\":{\"cel\":\"late_count > 41\"}}";
        tellSettingsOfTheAgreement();
        for (int i = 0; i < 500 && Ruler.validate(Collections.singletonMap("late_count", 42)).getHitRules().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("late"), Ruler.validate(Collections.singletonMap("late_count", 42)).getHitRules());
        assertEquals(Collections.emptyList(), Ruler.validate(Collections.emptyMap()).getHitRules());

        DataResourceMergeStrategyActivity screen = Robolectric.buildActivity(DataResourceMergeStrategyActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = screen.findViewById(R.id.container);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.item_value)).getText().toString().contains("late_count > 41"));
    }
}
