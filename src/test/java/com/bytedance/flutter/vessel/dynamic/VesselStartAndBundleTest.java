package com.bytedance.flutter.vessel.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.bytedance.common.utility.i_2;
import com.bytedance.flutter.vessel.VesselManager;
import com.bytedance.flutter.vessel.dynamic.bdc.DefaultBdcServerConfigManager;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.network.BaseServerConfigManager;
import com.bytedance.flutter.vessel.dynamic.pkg.BaseBundleManager;
import com.bytedance.flutter.vessel.dynamic.state.ApplicationStateManager;
import com.bytedance.flutter.vessel.dynamic.util.AndroidUtils;
import com.bytedance.transbridge.core.IBridgeContext;
import com.bytedance.transbridge.core.IBridgeResult;
import com.bytedance.transbridgefluimpl.Bridges;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import vessel.VesselSetup;

/**
 * The container's start and its dynamic bundles, against a bundle server on 127.0.0.1. The app
 * starts once for the whole class, as a process does; the tests run in order on that state.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VesselStartAndBundleTest {
    private static final byte[] OLD_LIB = "hello world".getBytes(StandardCharsets.UTF_8);
    private static final byte[] NEW_LIB = "hello flutter!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] FEATURE_LIB = "feature unit".getBytes(StandardCharsets.UTF_8);

    private static HttpServer server;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static volatile String configRequest;
    private static String base;

    @Before
    public void startOnce() throws Exception {
        if (server != null) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        File nativeDir = new File(app.getFilesDir(), "native-libs");
        nativeDir.mkdirs();
        Files.write(new File(nativeDir, "libapp.so").toPath(), OLD_LIB);
        app.getApplicationInfo().nativeLibraryDir = nativeDir.getAbsolutePath();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/config")) {
                try (InputStream in = exchange.getRequestBody()) {
                    configRequest = new String(readAll(in), StandardCharsets.UTF_8);
                }
            }
            byte[] body = files.get(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();

        files.put("/base.zip", zip("libapp.patch", bsdiffPatch()));
        files.put("/feature.zip", zip("libapp.so-2.part.so", FEATURE_LIB));
        files.put("/config", new JSONObject().put("errorCode", 0).put("message", "success")
                .put("data", new JSONObject().put("flutter", new JSONArray().put(packageJson(2, "/versions"))))
                .toString().getBytes(StandardCharsets.UTF_8));
        files.put("/versions", versionsJson(i_2.a(files.get("/base.zip"))).toString().getBytes(StandardCharsets.UTF_8));

        freshProcess();
        DefaultBdcServerConfigManager.setRequestUrl(base + "/config");
        VesselSetup.init(app);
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
        }).initEngine(null);
    }

    @Test
    public void a_startRegistersModulesAndServicesThenQueriesDownloadsAndInstalls() throws Exception {
        IBridgeResult[] answer = new IBridgeResult[1];
        Bridges.getInstance().call("Connectivity.checkConnectivity", new JsonObject(), new IBridgeContext() {
            @Override
            public void callback(IBridgeResult result) {
                answer[0] = result;
            }

            @Override
            public View getView() {
                return null;
            }

            @Override
            public void sendEvent(String eventName, JsonElement data) {
            }

            @Override
            public int getType() {
                return 0;
            }
        });
        assertEquals(1, answer[0].code());
        assertTrue(((JsonObject) answer[0].data()).has("type"));

        // the start itself queries the config; the first screen brings the app to the front
        await(() -> configRequest != null);
        Robolectric.buildActivity(Activity.class).create().start();
        assertEquals("{\"flutter\":{\"type\":\"Android\",\"package\":[]}}", configRequest);
        // downloaded, md5 checked and installed: pending (101) until the next start
        SharedPreferences pending = VesselDynamic.getContext().getSharedPreferences("bdc_bundle_pending_config", Context.MODE_PRIVATE);
        await(() -> pending.getAll().size() == 1
                && new JSONObject((String) pending.getAll().values().iterator().next()).getInt("state") == 101);
    }

    @Test
    public void b_nextStartActivatesTheInstalledBundle() throws Exception {
        restartProcess();

        BundleInfo installed = (BundleInfo) VesselDynamic.getBundleManager().getInstalledBundle();
        assertNotNull(installed);
        assertEquals(100, installed.getState());
        File lib = new File(VesselDynamic.getBundleManager().getInstalledBundleCodePathByUnitId(1));
        assertArrayEquals(NEW_LIB, Files.readAllBytes(lib.toPath()));
    }

    @Test
    public void c_bundleWithBadMd5IsRejected() throws Exception {
        BundleInfo bad = BundleInfo.fromSaveuResponse(packageJson(3, "/unused"), versionsJson("0123456789abcdef0123456789abcdef")).get(0);

        VesselDynamic.getBundleManager().getDownloader().downloadBundle(bad, bad.getBaseBundleId(), false);

        await(() -> bad.getBaseBundle().getState() == 103);
        assertFalse(new File(VesselDynamic.getBundleManager().getDownloader().getBundleDownloadFilePath(bad, bad.getBaseBundleId())).exists());
        assertEquals(2, ((BundleInfo) VesselDynamic.getBundleManager().getInstalledBundle()).getVersion());
    }

    @Test
    public void d_deferredComponentIsInstalledOnLoadLibrary() throws Exception {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        Object[] outcome = installDeferredComponent(engine, 2, "feature");

        await(() -> outcome[0] != null && !engine.getDartExecutor().getFlutterJNI().getLoadedDeferredLibraries().isEmpty());
        assertEquals("installed", outcome[0]);
        String path = VesselDynamic.getBundleManager().getInstalledBundleCodePathByUnitId(2);
        assertEquals("2:[" + path + "]", engine.getDartExecutor().getFlutterJNI().getLoadedDeferredLibraries().get(0));
        assertArrayEquals(FEATURE_LIB, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void e_unitMissingFromTheInstalledBundleFallsBackToTheOriginalBundle() throws Exception {
        JSONObject original = versionsJson("").getJSONObject(0);
        original.put("targetVersionCode", original.getInt("baseVersionCode"))
                .put("mapping", new JSONObject().put("extra", new JSONArray().put(3)));
        original.getJSONArray("bundles").getJSONObject(1).put("name", "extra").getJSONObject("packages")
                .getJSONObject(AndroidUtils.getABIs()[0]).put("totalProductUrl", base + "/missing.zip");
        files.put("/versions", new JSONArray().put(original).toString().getBytes(StandardCharsets.UTF_8));
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        Object[] outcome = installDeferredComponent(engine, 3, "extra");

        await(() -> outcome[0] != null);
        assertEquals("Error state code:4", outcome[0]);
    }

    /** Asks for a unit over the engine's deferred-component channel; the slot gets "installed" or the error. */
    private static Object[] installDeferredComponent(FlutterEngine engine, int unitId, String componentName) {
        Object[] outcome = new Object[1];
        Map<String, Object> args = new HashMap<>();
        args.put("loadingUnitId", unitId);
        args.put("componentName", componentName);
        new MethodChannel(engine.getDartExecutor().getDartSide(), "flutter/deferredcomponent")
                .invokeMethod("installDeferredComponent", args, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        outcome[0] = "installed";
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        outcome[0] = message;
                    }

                    @Override
                    public void notImplemented() {
                        outcome[0] = "notImplemented";
                    }
                });
        return outcome;
    }

    /** A new process: the container's statics start over (other tests may have started it). */
    private static void freshProcess() throws Exception {
        for (Class<?> clazz : new Class<?>[]{VesselDynamic.class, BaseBundleManager.class, BaseServerConfigManager.class}) {
            setStatic(clazz, null, "sInited", false);
        }
        setStatic(BaseServerConfigManager.class, null, "sLastGetSettingsTime", 0L);
        setStatic(ApplicationStateManager.class, ApplicationStateManager.getInstance(), "mApplication", null);
        FlutterInjector.reset();
    }

    private static void setStatic(Class<?> clazz, Object target, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The next start of the app: the dynamic pipeline boots again on the stored bundles. */
    private static void restartProcess() throws Exception {
        freshProcess();
        VesselDynamic.init(new BaseDynamicAdapter((Application) VesselDynamic.getContext()), DynamicOptionBuilder.getBdcBuilder().build());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static JSONObject packageJson(int version, String versionsPath) throws Exception {
        return new JSONObject().put("id", 7).put("name", "demo").put("version", version)
                .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                .put("url", base + versionsPath).put("backup_urls", new JSONArray());
    }

    private static JSONArray versionsJson(String baseMd5) throws Exception {
        String abi = AndroidUtils.getABIs()[0];
        int hostVersion = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
        String featureMd5 = i_2.a(files.get("/feature.zip"));
        JSONObject baseBundle = new JSONObject().put("order", 1).put("name", "base").put("packages", new JSONObject()
                .put(abi, new JSONObject().put("url", base + "/base.zip").put("md5", baseMd5).put("codePatchNewMd5", i_2.a(NEW_LIB))));
        JSONObject featureBundle = new JSONObject().put("order", 2).put("name", "feature").put("packages", new JSONObject()
                .put(abi, new JSONObject().put("totalProductUrl", base + "/feature.zip").put("totalProductMd5", featureMd5)));
        return new JSONArray().put(new JSONObject()
                .put("baseVersionCode", hostVersion).put("targetVersionCode", hostVersion + 1)
                .put("isStandardVersionCode", true)
                .put("arch", new JSONObject().put(abi, new JSONObject()))
                .put("mapping", new JSONObject().put("feature", new JSONArray().put(2)))
                .put("bundles", new JSONArray().put(baseBundle).put(featureBundle)));
    }

    /** A bsdiff 4 patch from OLD_LIB to NEW_LIB: keep "hello ", then add "flutter!". */
    private static byte[] bsdiffPatch() throws IOException {
        ByteArrayOutputStream ctrl = new ByteArrayOutputStream();
        ctrl.write(offtout(6));
        ctrl.write(offtout(8));
        ctrl.write(offtout(0));
        byte[] ctrlBlock = bzip2(ctrl.toByteArray());
        byte[] diffBlock = bzip2(new byte[6]);
        byte[] extraBlock = bzip2("flutter!".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        patch.write("BSDIFF40".getBytes(StandardCharsets.US_ASCII));
        patch.write(offtout(ctrlBlock.length));
        patch.write(offtout(diffBlock.length));
        patch.write(offtout(NEW_LIB.length));
        patch.write(ctrlBlock);
        patch.write(diffBlock);
        patch.write(extraBlock);
        return patch.toByteArray();
    }

    private static byte[] offtout(long value) {
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (value >>> (8 * i));
        }
        return out;
    }

    private static byte[] bzip2(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
