package com.ss.android.fastconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bytedance.writer_assistant_flutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicWebActivityTest {
    @Test
    public void loadsTheUrlGivenAsIntentActionWithTheBridge() {
        Intent intent = new Intent("https://api.service.example/gf/page");
        BasicWebActivity activity = Robolectric.buildActivity(BasicWebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://api.service.example/gf/page", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("JSBridge"));
    }
}
