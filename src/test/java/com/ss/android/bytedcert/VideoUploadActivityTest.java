package com.ss.android.bytedcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bytedance.writer_assistant_flutter.R;
import com.ss.android.bytedcert.activities.BytedCertSdkActivity;
import com.ss.android.bytedcert.activities.VideoUploadActivity;
import com.ss.android.bytedcert.adapter.network.NetWorkAdapter;
import com.ss.android.bytedcert.dialog.CommonDialog;
import com.ss.android.bytedcert.fragment.VideoPlayFragment;
import com.ss.android.bytedcert.fragment.VideoRecordFragment;
import com.ss.android.fastconfig.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import certapi.IMonitorAdapter;
import manager.CertManager;
import model.TicketConfig;
import network.CertRequest;
import result.CertResult;
import session.SdkSession;
import urls.UrlConfig;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadActivityTest {
    private final List<CertResult> results = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new LocalServer();
        UrlConfig.setServer("http://", server.url("").substring("http://".length()));
        SdkSession.getInstance().setTicketConfig(new TicketConfig("video_cert", "ticket-1"));
        CertManager.getInstance().setNetworkAdapter(new NetWorkAdapter()).setMonitorAdapter(new IMonitorAdapter() {
            @Override
            public int getAppId() {
                return 0;
            }

            @Override
            public void onEvent(String eventName, JSONObject params) {
                events.add(eventName + " " + params.optString("result"));
            }
        });
        CertManager.getInstance().setResultCallback(results::add);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Opened by the verification SDK through its launcher. */
    private static VideoUploadActivity open() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BytedCertSdkActivity.launch(host, VideoUploadActivity.createActivityDelegate(), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VideoUploadActivity.class, intent).setup().get();
    }

    private static Fragment shown(VideoUploadActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("video_fragment_tag");
    }

    /** Records a take: the countdown, then the text scrolls to its end, then the review opens. */
    private static VideoUploadActivity recordedTake() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        VideoUploadActivity activity = open();
        assertTrue(shown(activity) instanceof VideoRecordFragment);
        activity.findViewById(R.id.actionButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(shown(activity) instanceof VideoPlayFragment);
        return activity;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void recordedVideoIsUploadedAndTheResultReported() throws Exception {
        server.answer(CertRequest.UPLOAD_VIDEO_PATH, 200, "{\"status_code\":0}");
        VideoUploadActivity activity = recordedTake();
        activity.findViewById(R.id.btn_submit).performClick();
        LocalServer.waitUntil(() -> !results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(1, results.size());
        assertTrue(results.get(0).success);
        assertTrue(events.toString(), events.contains("auth_video_checking_result success"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUploadOffersRetryAndCancelEndsTheFlow() throws Exception {
        server.answer(CertRequest.UPLOAD_VIDEO_PATH, 500, "");
        VideoUploadActivity activity = recordedTake();
        activity.findViewById(R.id.btn_submit).performClick();
        LocalServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);

        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        withText(dialog.getWindow().getDecorView(), activity.getString(R.string.cert_cancel)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(1, results.size());
        assertEquals(-1006, results.get(0).errorCode);
        assertTrue(events.toString(), events.contains("auth_video_checking_result fail"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryAfterAFailedUploadSendsTheVideoAgain() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        server.answer(CertRequest.UPLOAD_VIDEO_PATH, request -> calls.incrementAndGet() == 1 ? 500 : 200,
                "{\"status_code\":0}".getBytes());
        VideoUploadActivity activity = recordedTake();
        activity.findViewById(R.id.btn_submit).performClick();
        LocalServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);

        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), activity.getString(R.string.bytedcert_dialog_video_upload_fail_retry)).performClick();
        LocalServer.waitUntil(() -> !results.isEmpty());

        assertEquals(2, server.requests.size());
        assertTrue(results.get(0).success);
    }

    @Test
    public void backAfterAProcessRestoreReportsTheUserCancel() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BytedCertSdkActivity.launch(host, VideoUploadActivity.createActivityDelegate(), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoUploadActivity activity = Robolectric.buildActivity(VideoUploadActivity.class, intent).setup(new Bundle()).get();

        activity.onBackPressed();

        assertEquals(1, results.size());
        assertEquals(-1000, results.get(0).errorCode);
    }

    @Test
    public void withoutCameraTheFlowEndsOnceWithoutRecording() {
        VideoUploadActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(-1002, results.get(0).errorCode);
        assertTrue(activity.isFinishing());
        assertNull(shown(activity));
    }
}
