package com.bytedance.privtrust.sensitive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.bytedance.privtrust.sensitive.api.Exif.ExifActivity;
import com.bytedance.privtrust.sensitive.api.IpcInfo.IpcInfoTesting;
import com.bytedance.privtrust.sensitive.api.accountInfo.AccountInfoTesting;
import com.bytedance.privtrust.sensitive.api.adb.AdbShellTesting;
import com.bytedance.privtrust.sensitive.api.appInfo.AppListInfoTesting;
import com.bytedance.privtrust.sensitive.api.appInfo.AppListInfoTestingJava;
import com.bytedance.privtrust.sensitive.api.bluetooth.BluetoothActivity;
import com.bytedance.privtrust.sensitive.api.camera.CameraTesting1;
import com.bytedance.privtrust.sensitive.api.camera.CameraTesting2;
import com.bytedance.privtrust.sensitive.api.clipboard.ClipboardTesting;
import com.bytedance.privtrust.sensitive.api.contentProvider.ContentProviderInfoTesting;
import com.bytedance.privtrust.sensitive.api.customAnchor.CameraTestActivity;
import com.bytedance.privtrust.sensitive.api.customAnchor.MicrophoneTestActivity;
import com.bytedance.privtrust.sensitive.api.hardwareInfo.HardwareInfoTesting;
import com.bytedance.privtrust.sensitive.api.location.LocationTestActivity;
import com.bytedance.privtrust.sensitive.api.location.LocationTesting;
import com.bytedance.privtrust.sensitive.api.microphone.MicrophoneTesting;
import com.bytedance.privtrust.sensitive.api.multiProcess.MultiProcessActivity;
import com.bytedance.privtrust.sensitive.api.multiThread.MultiThreadActivity;
import com.bytedance.privtrust.sensitive.api.nativeInfo.NativeAudioTestActivity;
import com.bytedance.privtrust.sensitive.api.screenRecord.ScreenRecordingTesting;
import com.bytedance.privtrust.sensitive.api.sensor.SensorActivity;
import com.bytedance.privtrust.sensitive.api.telephonyInfo.TelephonyInfoTesting;
import com.bytedance.privtrust.sensitive.api.testTool.ui.ApiConfigActivity;
import com.bytedance.privtrust.sensitive.api.testTool.ui.ApiEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SensitiveAPIMainActivityTest {

    @Test
    public void eachMenuButtonOpensItsScreen() {
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(235, ApiConfigActivity.class);
        screens.put(236, ApiEventActivity.class);
        screens.put(222, TelephonyInfoTesting.class);
        screens.put(223, HardwareInfoTesting.class);
        screens.put(224, AppListInfoTesting.class);
        screens.put(225, AppListInfoTestingJava.class);
        screens.put(228, AccountInfoTesting.class);
        screens.put(232, LocationTestActivity.class);
        screens.put(242, ContentProviderInfoTesting.class);
        screens.put(230, ClipboardTesting.class);
        screens.put(243, IpcInfoTesting.class);
        screens.put(246, CprActivity.class);
        screens.put(248, SensorActivity.class);
        screens.put(231, ScreenRecordingTesting.class);
        screens.put(249, BluetoothActivity.class);
        screens.put(252, ExifActivity.class);
        screens.put(226, CameraTesting1.class);
        screens.put(227, CameraTesting2.class);
        screens.put(229, MicrophoneTesting.class);
        screens.put(240, NativeAudioTestActivity.class);
        screens.put(244, CameraTestActivity.class);
        screens.put(245, MicrophoneTestActivity.class);
        screens.put(237, MultiProcessActivity.class);
        screens.put(251, MultiThreadActivity.class);
        screens.put(247, ForegroundServiceActivity.class);
        screens.put(253, AdbShellTesting.class);
        screens.put(254, LocationTesting.class);

        SensitiveAPIMainActivity activity = Robolectric.buildActivity(SensitiveAPIMainActivity.class).setup().get();
        for (Map.Entry<Integer, Class<?>> entry : screens.entrySet()) {
            Button button = activity.findViewById(entry.getKey());
            assertNotNull("button " + entry.getKey(), button);
            button.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(button.getText().toString(), entry.getValue().getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void startServiceButtonStartsMyService() {
        SensitiveAPIMainActivity activity = Robolectric.buildActivity(SensitiveAPIMainActivity.class).setup().get();
        activity.findViewById(SensitiveAPIMainActivity.START_SERVICE).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
    }
}
