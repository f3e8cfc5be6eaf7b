package com.bytedance.privtrust.sensitive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.bytedance.privtest.sensitive_api.screenRecord.MediaProjectionService;
import com.bytedance.privtrust.sensitive.api.Exif.ExifActivity;
import com.bytedance.privtrust.sensitive.api.IpcInfo.IpcInfoTesting;
import com.bytedance.privtrust.sensitive.api.accountInfo.AccountInfoTesting;
import com.bytedance.privtrust.sensitive.api.appInfo.AppListInfoTesting;
import com.bytedance.privtrust.sensitive.api.appInfo.AppListInfoTestingJava;
import com.bytedance.privtrust.sensitive.api.bluetooth.BluetoothActivity;
import com.bytedance.privtrust.sensitive.api.clipboard.ClipboardTesting;
import com.bytedance.privtrust.sensitive.api.contentProvider.ContentProviderInfoTesting;
import com.bytedance.privtrust.sensitive.api.customAnchor.BCameraTestActivity;
import com.bytedance.privtrust.sensitive.api.customAnchor.BMicrophoneTestActivity;
import com.bytedance.privtrust.sensitive.api.customAnchor.CameraTestActivity;
import com.bytedance.privtrust.sensitive.api.customAnchor.MicrophoneTestActivity;
import com.bytedance.privtrust.sensitive.api.hardwareInfo.HardwareInfoTesting;
import com.bytedance.privtrust.sensitive.api.multiProcess.MultiProcessActivity;
import com.bytedance.privtrust.sensitive.api.multiProcess.SecondProcessActivity;
import com.bytedance.privtrust.sensitive.api.multiThread.MultiThreadActivity;
import com.bytedance.privtrust.sensitive.api.location.LocationTestActivity;
import com.bytedance.privtrust.sensitive.api.nativeInfo.NativeAudioTestActivity;
import com.bytedance.privtrust.sensitive.api.nativeInfo.liveEffect.LiveEffectEngine;
import com.bytedance.privtrust.sensitive.api.sensor.SensorActivity;
import com.bytedance.privtrust.sensitive.api.telephonyInfo.TelephonyInfoTesting;
import com.bytedance.privtrust.sensitive.api.testTool.data.ApiConfig;
import com.bytedance.privtrust.sensitive.api.testTool.data.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Each test screen runs one of its buttons and shows the result in its toast or log. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_MEDIA_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @Test
    public void eachScreenRunsAMethodButtonIntoItsLog() {
        Object[][] cases = {
                {HardwareInfoTesting.class, "ssid", "ssid result: "},
                {IpcInfoTesting.class, "insert", "insert result: content://"},
                {BluetoothActivity.class, "getBondedDevices", "getBondedDevices result: []"},
                {ExifActivity.class, "getLatLong", "getLatLong result: "},
                {AppListInfoTestingJava.class, "getInstalledPackages", "getInstalledPackages result: "},
                {SensorActivity.class, "getSensorList", "getSensorList: "},
        };
        for (Object[] c : cases) {
            android.app.Activity activity = Robolectric.buildActivity((Class<? extends android.app.Activity>) c[0]).setup().get();
            SensitiveAPIViewTest.methodButton(activity.getWindow().getDecorView(), (String) c[1]).performClick();
            String log = SensitiveAPIViewTest.log(activity);
            assertTrue(c[0] + ": " + log, log.contains((String) c[2]));
        }
    }

    @Test
    public void screensShowTheirSpecialCallsInToasts() {
        Object[][] cases = {
                {AccountInfoTesting.class, "getAccountsByType", "google.com, getAccountsByType: "},
                {ContentProviderInfoTesting.class, "contentResolverQuery", "contact_status: "},
                {AppListInfoTesting.class, "getPackagesForUid", ", getPackagesForUid: "},
        };
        for (Object[] c : cases) {
            android.app.Activity activity = Robolectric.buildActivity((Class<? extends android.app.Activity>) c[0]).setup().get();
            SensitiveAPIViewTest.methodButton(activity.getWindow().getDecorView(), (String) c[1]).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(c[0] + ": " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains((String) c[2]));
        }
    }

    @Test
    public void multiThreadLogsEachThreadsClip() throws InterruptedException {
        MultiThreadActivity activity = Robolectric.buildActivity(MultiThreadActivity.class).setup().get();
        activity.findViewById(9001).performClick();
        Thread.sleep(300);
        assertTrue(SensitiveAPIViewTest.log(activity).contains("获取主要剪辑为：null"));
    }

    @Test
    public void screenButtonsOpenTheirNextScreens() {
        Object[][] cases = {
                {MultiProcessActivity.class, 34, SecondProcessActivity.class},
                {SecondProcessActivity.class, 8001, TelephonyInfoTesting.class},
                {CameraTestActivity.class, 10000007, BCameraTestActivity.class},
                {MicrophoneTestActivity.class, 10000007, BMicrophoneTestActivity.class},
                {CprActivity.class, R.id.btn_bind_service, BindServiceActivity.class},
        };
        for (Object[] c : cases) {
            android.app.Activity activity = Robolectric.buildActivity((Class<? extends android.app.Activity>) c[0]).setup().get();
            android.view.View button = activity.findViewById((Integer) c[1]);
            assertNotNull(c[0] + " " + c[1], button);
            button.performClick();
            assertEquals(((Class<?>) c[2]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void bindServiceScreenBindsAgainOnlyWhileItLives() {
        android.os.IBinder.DeathRecipient[] died = new android.os.IBinder.DeathRecipient[1];
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName("com.bytedance.privtrust.cpr", "com.bytedance.privtrust.cpr.MyService"),
                new android.os.Binder() {
                    @Override
                    public void linkToDeath(android.os.IBinder.DeathRecipient recipient, int flags) {
                        died[0] = recipient;
                    }
                });
        org.robolectric.android.controller.ActivityController<BindServiceActivity> screen = Robolectric.buildActivity(BindServiceActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.get().aidlInterface);
        screen.destroy();
        died[0].binderDied();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void telephonyShowsCdmaBaseStationIdInToast() {
        TelephonyInfoTesting activity = Robolectric.buildActivity(TelephonyInfoTesting.class).setup().get();
        activity.findViewById(TelephonyInfoTesting.SHOW_CDMA_BASE_STATION_ID_BUTTON_ID).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("CDMABaseStationID: "));
    }

    @Test
    public void clipboardSetTextRunsThroughTheScreenAndSetsTheClipboard() {
        ClipboardTesting activity = Robolectric.buildActivity(ClipboardTesting.class).setup().get();
        SensitiveAPIViewTest.methodButton(activity.getWindow().getDecorView(), "setText").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Text has been set as: test clip text", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("test clip text", clipboard.getText().toString());
    }

    @Test
    public void locationGetProvidersToastsEachProvider() {
        LocationTestActivity activity = Robolectric.buildActivity(LocationTestActivity.class).setup().get();
        SensitiveAPIViewTest.methodButton(activity.getWindow().getDecorView(), "getProviders").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertTrue(SensitiveAPIViewTest.log(activity).contains("getProviders: "));
    }

    @Test
    public void nativeAudioStartTurnsTheEffectOn() throws InterruptedException {
        NativeAudioTestActivity activity = Robolectric.buildActivity(NativeAudioTestActivity.class).setup().get();
        activity.findViewById(8001).performClick();
        for (int i = 0; i < 50 && !LiveEffectEngine.isEffectOn(); i++) {
            Thread.sleep(20);
        }
        assertTrue(LiveEffectEngine.isEffectOn());
    }

    @Test
    public void foregroundServiceButtonStartsTheLocationService() {
        ForegroundServiceActivity activity = Robolectric.buildActivity(ForegroundServiceActivity.class).setup().get();
        activity.findViewById(90001).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(StartService.class.getName(), started.getComponent().getClassName());
        Service service = Robolectric.buildService(StartService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void screenRecordServiceGoesForegroundAndAsksForScreenCapture() {
        SensitiveAPIMainActivity activity = Robolectric.buildActivity(SensitiveAPIMainActivity.class).setup().get();
        MediaProjectionService service = Robolectric.buildService(MediaProjectionService.class).create().get();
        ((MediaProjectionService.MediaProjectionServiceBinder) service.onBind(new Intent())).getService().startRecording(activity, activity.getClass());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void telephonyDeviceSoftwareVersionIsCountedThenBlocked() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceSoftwareVersion("sv-7");
        ApiConfig config = null;
        for (ApiConfig c : DataManager.apiConfigs) {
            if (c.getMethodName().equals("getDeviceSoftwareVersion")) {
                config = c;
            }
        }
        config.setMonitor(true);
        TelephonyInfoTesting activity = Robolectric.buildActivity(TelephonyInfoTesting.class).setup().get();
        android.view.View button = SensitiveAPIViewTest.methodButton(activity.getWindow().getDecorView(), "getDeviceSoftwareVersion");
        button.performClick();
        assertTrue(SensitiveAPIViewTest.log(activity).contains("getDeviceSoftwareVersion result: sv-7"));
        assertEquals(1, DataManager.apiEvents.size());
        config.setIntercept(true);
        button.performClick();
        assertTrue(SensitiveAPIViewTest.log(activity).contains("getDeviceSoftwareVersion result: null"));
    }

    @Test
    public void locationProximityAlertIsAdded() {
        LocationTestActivity activity = Robolectric.buildActivity(LocationTestActivity.class).setup().get();
        SensitiveAPIViewTest.methodButton(activity.getWindow().getDecorView(), "addProximityAlert").performClick();
        String log = SensitiveAPIViewTest.log(activity);
        assertTrue(log, log.contains("addProximityAlert: 39.9, 116.4"));
    }

    @Test
    public void locationGetCurrentLocationAnswersItsConsumer() {
        LocationTestActivity activity = Robolectric.buildActivity(LocationTestActivity.class).setup().get();
        SensitiveAPIViewTest.methodButton(activity.getWindow().getDecorView(), "getCurrentLocation").performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        assertTrue(SensitiveAPIViewTest.log(activity), ShadowToast.getTextOfLatestToast().startsWith("Invoked by Update consumer\nLatitude: 39.9"));
    }

    /** The device's contacts provider, as far as applyBatch needs it. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contentProviderApplyBatchShowsEachResult() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ContentProviderInfoTesting activity = Robolectric.buildActivity(ContentProviderInfoTesting.class).setup().get();
        SensitiveAPIViewTest.methodButton(activity.getWindow().getDecorView(), "contentResolverApplyBatch").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("contact_status: [ContentProviderResult(uri=content://com.android.contacts/1)]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountsShowTheirItems() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
        AccountInfoTesting activity = Robolectric.buildActivity(AccountInfoTesting.class).setup().get();
        SensitiveAPIViewTest.methodButton(activity.getWindow().getDecorView(), "accounts").performClick();
        String log = SensitiveAPIViewTest.log(activity);
        assertTrue(log, log.contains("accounts result: [Account {name=ann@example.com, type=com.google}]"));
    }
}
