package com.ss.android.bytedcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.writer_assistant_flutter.R;
import com.ss.android.bytedcert.activities.SDKWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import session.SdkSession;
import web.WebViewHelper;

@RunWith(RobolectricTestRunner.class)
public class SDKWebActivityTest {
    @After
    public void tearDown() {
        SdkSession.getInstance().setOverrideUrl(null);
    }

    private static SDKWebActivity open() {
        return Robolectric.buildActivity(SDKWebActivity.class,
                new Intent().putExtra("web_url", "https://cert.example/page")).setup().get();
    }

    @Test
    public void showsTheWebUrlUntilThePageClosesTheStep() {
        SDKWebActivity activity = open();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://cert.example/page", shadowOf(webView).getLastLoadedUrl());

        ((WebViewHelper.PageBridge) shadowOf(webView).getJavascriptInterface("bytedcert")).close("{\"ok\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sessionOverrideUrlWins() {
        SdkSession.getInstance().setOverrideUrl("https://cert.example/override");
        WebView webView = open().findViewById(R.id.web_view);
        assertEquals("https://cert.example/override", shadowOf(webView).getLastLoadedUrl());
    }
}
