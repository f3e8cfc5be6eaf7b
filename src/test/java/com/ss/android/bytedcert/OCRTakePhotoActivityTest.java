package com.ss.android.bytedcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.writer_assistant_flutter.R;
import com.ss.android.bytedcert.activities.BytedCertSdkActivity;
import com.ss.android.bytedcert.activities.OCRTakePhotoActivity;
import com.ss.android.fastconfig.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cache.PhotoCache;
import capture.CaptureConfig;

@RunWith(RobolectricTestRunner.class)
public class OCRTakePhotoActivityTest {
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PhotoCache.cache.clear();
    }

    /** The SDK opens the photo screen the way the verification flow does. */
    private static OCRTakePhotoActivity open(String type) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BytedCertSdkActivity.launch(host, OCRTakePhotoActivity.createLauncher(type), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(OCRTakePhotoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OCRTakePhotoActivity.class, intent).setup().get();
    }

    @Test
    public void shutterTakesTheHoldPhotoIntoTheCache() throws Exception {
        OCRTakePhotoActivity activity = open("hold");
        assertEquals(1, CaptureConfig.mode);
        activity.findViewById(R.id.button_shutter_button).performClick();
        LocalServer.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("status", -1));
        assertNotNull(PhotoCache.cache.get("hold"));
    }

    @Test
    public void closingCancelsWithoutAPhoto() {
        OCRTakePhotoActivity activity = open("front");
        assertEquals(0, CaptureConfig.mode);
        activity.findViewById(R.id.close_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("status", -1));
        assertTrue(PhotoCache.cache.isEmpty());
    }
}
