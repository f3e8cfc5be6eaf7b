package com.bytedance.mpaas.boe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.bd.mpaas.base.MiddlewareApplication;
import com.bytedance.bdturing.BdTuringConfig;
import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.mpaas.cert.CertCommonWebActivity;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import accountsdk.AccountSdk;
import accountturing.AccountTuring;
import turing.TuringService;
import turing.TuringViewIds;

/** In the BOE environment the account SDK's verification opens the BOE verify page; its answer comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoeAccountBdTuringTest.BoeApp.class)
public class BoeAccountBdTuringTest {
    /** The app started with the BOE marker file in place. */
    public static class BoeApp extends MiddlewareApplication {
        @Override
        public void onCreate() {
            try {
                new File(getFilesDir(), "ttnet_boe.flag").createNewFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void verificationOpensTheBoeVerifyPageAndItsSuccessReachesTheCallback() throws Exception {
        TuringService.getInstance().setHost(BdTuringConfig.RegionType.REGION_BOE, "http://127.0.0.1:8000");
        Activity top = Robolectric.buildActivity(SensitiveAPIMainActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        String riskInfo = "{\"region\":\"cn\",\"subtype\":\"sms\"}";
        AccountTuring.showVerifyDialog(RuntimeEnvironment.getApplication(), 1, riskInfo, new AccountTuring.VerifyCallback() {
            @Override public void onSuccess() { answers.add("success"); }
            @Override public void onFail() { answers.add("fail"); }
        });

        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        Uri url = Uri.parse(started.intent.getStringExtra("url"));
        assertEquals("http://127.0.0.1:8000/verify", url.buildUpon().clearQuery().build().toString());
        assertEquals(riskInfo, url.getQueryParameter("verify_data"));
        assertEquals("sms", url.getQueryParameter("verify_type"));
        assertEquals("0", url.getQueryParameter("sms_option"));
        assertEquals(ServiceManager.getService(AppInfoProvider.class).getAid(), url.getQueryParameter("aid"));
        assertTrue(AccountSdk.getInstance().getEventListener().getEvents().get(0).startsWith("turing_verify_show"));

        CertCommonWebActivity page = Robolectric.buildActivity(CertCommonWebActivity.class, started.intent).setup().get();
        Object script = shadowOf((WebView) page.findViewById(TuringViewIds.webView)).getJavascriptInterface("turing");
        Method onResult = script.getClass().getMethod("onResult", int.class, String.class);
        onResult.setAccessible(true);
        onResult.invoke(script, 0, "{\"token\":\"t1\"}");
        assertEquals(List.of("success"), answers);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }
}
