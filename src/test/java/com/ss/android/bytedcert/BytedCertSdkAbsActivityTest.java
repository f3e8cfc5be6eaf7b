package com.ss.android.bytedcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.bytedcert.activities.SDKWebActivity;
import com.ss.android.bytedcert.base.BytedCertSdkAbsActivity;
import com.ss.android.cert.manager.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BytedCertSdkAbsActivityTest {
    private final List<String> answers = new ArrayList<>();

    private void request(AppCompatActivity host) {
        BytedCertSdkAbsActivity.IntentProvider provider = new BytedCertSdkAbsActivity.IntentProvider() {
            @Override
            public Intent createResultIntent(Context context, boolean canUseCache) {
                return new Intent(context, SDKWebActivity.class).putExtra("cache", canUseCache);
            }

            @Override
            public HashMap buildExtras(Context context) {
                return new HashMap();
            }
        };
        BytedCertSdkAbsActivity.requestPermissionAndLaunch(host, 7, "en", provider, new PermissionManager.RequestOptions(),
                new PermissionManager.PermissionCallback() {
                    @Override
                    public void onResult(boolean isFromCache, boolean hasPermission, HashMap extra, String error) {
                        answers.add(isFromCache + "," + hasPermission + "," + error);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedCameraLaunchesTheScreenForResultInTheLanguage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        request(host);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(SDKWebActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("en", BytedCertSdkAbsActivity.language);
        assertEquals("[true,true,null]", answers.toString());
    }

    @Test
    public void deniedCameraReportsAndLaunchesNothing() {
        BytedCertSdkAbsActivity.setLanguage(null);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        request(host);
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(host).getNextStartedActivityForResult(); // the system permission dialog

        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[false,false,denied]", answers.toString());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertNull(BytedCertSdkAbsActivity.language);
        assertFalse(host.isFinishing());
    }
}
