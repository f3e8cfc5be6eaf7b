package com.bytedance.mpaas.cert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import turing.TuringViewIds;

@RunWith(RobolectricTestRunner.class)
public class CertCommonWebActivityTest {
    @Test
    public void showsThePageWithItsTrimmedTitleAndDropsItWhenAnotherPageLoads() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CertCommonWebActivity.launch(host, 5, "  Terms  ", "https://cert.example/terms");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);

        CertCommonWebActivity activity = Robolectric.buildActivity(CertCommonWebActivity.class, started.intent).setup().get();
        WebView webView = activity.findViewById(TuringViewIds.webView);
        TextView title = activity.findViewById(TuringViewIds.titleView);
        assertEquals("https://cert.example/terms", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Terms", title.getText().toString());

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
        assertEquals("", title.getText().toString());
    }
}
