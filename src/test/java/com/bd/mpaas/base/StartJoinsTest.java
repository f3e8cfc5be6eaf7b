package com.bd.mpaas.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.mpaas.app.PrivacyUtils;
import com.bytedance.privacy.toolkit.ToolKitEnv;
import com.bytedance.timonbase.scene.ScenesDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parts the app's own start joins: components, task order, consent. */
@RunWith(RobolectricTestRunner.class)
public class StartJoinsTest {
    @Test
    public void payReturnScreenAndPushServicesAreDeclared() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        assertNotNull(pm.resolveActivity(new Intent().setClassName(app,
                "com.android.ttcjpaysdk.base.framework.CJPayAlipaySignReturnActivity"), 0));
        assertNotNull(pm.resolveService(new Intent().setClassName(app,
                "com.umeng.message.UmengMessageCallbackHandlerService"), 0));
        assertNotNull(pm.resolveService(new Intent().setClassName(app, "com.umeng.mini.UmengMessageHandler"), 0));
    }

    @Test
    public void privacyToolkitStartsWithTheOnlineStrategyOffOnTheTestChannel() {
        RuntimeEnvironment.getApplication();
        assertTrue(VesselEnvironment.isTestChannel());
        assertFalse(ToolKitEnv.get().getOnlineStrategy());
    }

    @Test
    public void consentReachesTheSceneDetector() {
        RuntimeEnvironment.getApplication();
        assertFalse(ScenesDetector.INSTANCE.isAgreedPrivacy());
        PrivacyUtils.setAgreed(true);
        assertTrue(ScenesDetector.INSTANCE.isAgreedPrivacy());
    }
}
