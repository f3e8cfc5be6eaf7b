package com.ss.android.fastconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.sdk.bridge.js.JsBridgeRegistry;
import com.bytedance.writer_assistant_flutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import saitama.LabActivity;

@RunWith(RobolectricTestRunner.class)
public class FastConfigFragmentTest {

    private static ActivityController<LabActivity> openLab(int type) {
        Intent intent = new Intent().putExtra("type", type);
        return Robolectric.buildActivity(LabActivity.class, intent).setup();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** The page asks the bridge for a native screen; the screen's result comes back as a page event. */
    private static String bridgeRoundTrip(Activity lab, String method, String params, Intent result) {
        JsBridgeRegistry.Bridge bridge = (JsBridgeRegistry.Bridge) shadowOf(webView(lab)).getJavascriptInterface("JSBridge");
        bridge.call(method, params);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(lab).getNextStartedActivityForResult();
        shadowOf(lab).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent.getComponent().getClassName() + "|" + shadowOf(webView(lab)).getLastLoadedUrl();
    }

    @Test
    public void recordedListPageGetsUploadedRecordsFromTheUploader() {
        Activity lab = openLab(3).get();
        assertEquals("https://i.service.example/gf/demand_experience/lrList/", shadowOf(webView(lab)).getLastLoadedUrl());

        Intent result = new Intent().putExtra("feature_lr_id", "lr1")
                .putStringArrayListExtra("records", new ArrayList<>(Arrays.asList("\"u1\"", "\"u2\"")));
        String outcome = bridgeRoundTrip(lab, "openMediaUploading", "{\"lr_id\":\"lr1\"}", result);

        assertTrue(outcome, outcome.startsWith(MediaUploadingActivity.class.getName() + "|"));
        assertTrue(outcome, outcome.endsWith("javascript:window.dispatchEvent(new CustomEvent(\"saitama-lr-records-refresh\", "
                + "{detail: {lr_id: \"lr1\", records: [\"u1\",\"u2\"]}}))"));
    }

    @Test
    public void deletedVideoFromThePlayerIsDispatchedAsDeleteEvent() {
        Activity lab = openLab(3).get();
        Intent result = new Intent().putExtra("feature_lr_id", "lr2").putExtra("video_url", "https://v.example/a.mp4");
        String outcome = bridgeRoundTrip(lab, "openVideoDisplaying", "{\"lr_id\":\"lr2\",\"url\":\"https://v.example/a.mp4\"}", result);

        assertTrue(outcome, outcome.startsWith(VideoDisplayActivity.class.getName() + "|"));
        assertTrue(outcome, outcome.endsWith("{detail: {lr_id: \"lr2\", url: \"https://v.example/a.mp4\"}}))"));
    }

    @Test
    public void guidePageIgnoresUploaderResults() {
        Activity lab = openLab(1).get();
        String first = shadowOf(webView(lab)).getLastLoadedUrl();
        String outcome = bridgeRoundTrip(lab, "openMediaUploading", "{}",
                new Intent().putStringArrayListExtra("records", new ArrayList<>()));
        assertTrue(outcome, outcome.endsWith("|" + first));
    }
}
