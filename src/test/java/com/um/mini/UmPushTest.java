package com.um.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.bytedance.push.PushManager;
import com.bytedance.push.i_2;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageCallbackHandlerService;
import com.umeng.mini.UmengMessageHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UmPushTest {
    private static Intent result(int cmd, boolean status) {
        return new Intent("com.umeng.message.action").putExtra("cmd", cmd).putExtra("status", status)
                .putExtra("code", "E1").putExtra("msg", "bad");
    }

    @Test
    public void pushStartRegistersAdapterAndVendorResultHandsTokenOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pushcore.PushDependencies.setAdapter(new pushimpl.PushAdapterImpl());
        PushManager.getInstance().start("did", "iid", "udid");
        assertTrue(PushManager.getInstance().getStartedAdapters().stream().anyMatch(a -> a instanceof UmPushAdapter));
        PushAgent agent = PushAgent.getInstance(app);
        assertEquals(UmengMessageHandler.class, agent.getPushIntentServiceClass());

        UmengMessageCallbackHandlerService service =
                Robolectric.buildService(UmengMessageCallbackHandlerService.class).get();
        service.onHandleWork(result(1, true).putExtra("reg_id", "token-1"));
        CountDownLatch done = new CountDownLatch(1);
        com.umeng.mc.p.c_2.a(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("token-1", com.umeng.message.a_2.a().f());
        assertEquals("token-1", i_2.v().getToken(app, UmPushAdapter.getUmMiniPush()));
        assertTrue(agent.isAppStarted());
    }

    @Test
    public void errorsAndSwitchResultsReachTheirCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        UmPushAdapter adapter = new UmPushAdapter();
        adapter.registerPush(app, 1);
        adapter.registerPush(app, UmPushAdapter.getUmMiniPush());
        PushAgent agent = PushAgent.getInstance(app);
        agent.getRegisterCallback().onSuccess("");
        agent.getRegisterCallback().onFailure("7", "down");
        List<Integer> codes = new ArrayList<>();
        for (i_2.Error e : i_2.s().getErrors()) codes.add(e.code);
        assertTrue(codes.containsAll(java.util.Arrays.asList(101, 102, 104)));
        assertTrue(i_2.v().getFailures().contains(UmPushAdapter.getUmMiniPush() + ":7:7 down"));

        final String[] seen = new String[1];
        agent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                seen[0] = "ok";
            }

            @Override
            public void onFailure(String code, String message) {
                seen[0] = code + message;
            }
        });
        UmengMessageCallbackHandlerService service =
                Robolectric.buildService(UmengMessageCallbackHandlerService.class).get();
        service.onHandleWork(result(2, true));
        assertEquals("ok", seen[0]);
        service.onHandleWork(result(3, false));
        assertEquals("E1bad", seen[0]);
        seen[0] = null;
        service.onHandleWork(result(-1, true));
        assertNull(seen[0]);
    }

    @Test
    public void messageWithCustomPayloadIsForwarded() throws Exception {
        List<String> got = new ArrayList<>();
        i_2.t().addListener((payload, pushType, raw) -> got.add(payload.optString("id") + "@" + pushType));
        UmengMessageHandler handler = Robolectric.buildService(UmengMessageHandler.class).create().get();
        JSONObject body = new JSONObject().put("body",
                new JSONObject().put("custom", "{\"id\":\"m1\"}").put("title", "t"));
        int flag = handler.onStartCommand(new Intent().putExtra("body", body.toString()), 0, 1);
        handler.onStartCommand(new Intent().putExtra("body",
                new JSONObject().put("body", new JSONObject().put("title", "t")).toString()), 0, 2);
        assertEquals(1, got.size());
        assertEquals("m1@" + UmPushAdapter.getUmMiniPush(), got.get(0));
        assertEquals(Service.START_NOT_STICKY, flag);
        assertNotNull(handler);
    }
}
