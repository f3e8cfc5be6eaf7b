/*
 * Launcher menu for the sensitive-API test screens: createUI adds 29 labeled buttons, alternating
 * between the left and right vertical containers, and onClick maps each button's id to an action.
 * Most ids open a dedicated test activity through an explicit intent. One id starts MyService, and
 * one calls CustomApi in place without leaving the screen. Every lifecycle callback reports to
 * ActivityTracer before running the superclass step. onStop reaches super.onStop through the
 * static onStopWithEnterTransitionFix helper, which can then force a pre-draw pass on the window
 * while EnterTransitionCrashOptimizer holds a context.
 */
package com.bytedance.privtrust.sensitive.api;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtrust.base_component.base.ActivityBase;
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
import com.bytedance.privtrust.sensitive.api.customPlugin.CustomApi;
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
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

public final class SensitiveAPIMainActivity extends ActivityBase {
    /**
     * Button ids for this screen. createUI assigns them, but onClick's case labels repeat the
     * numbers as literals. If a value here changes without its case, the button does nothing
     * beyond super.onClick; for example, API_CONFIG_BUTTON_ID is matched only by case 235.
     */
    public static final int ACCOUNT_INFO_BUTTON_ID = 228;
    public static final int ADB_SHELL_CMD = 253;
    public static final int API_CONFIG_BUTTON_ID = 235;
    public static final int API_EVENT_BUTTON_ID = 236;

    /**
     * Single shared companion instance; its class carries no fields or methods.
     */
    public static final SensitiveAPIMainActivity$Companion Companion = new SensitiveAPIMainActivity$Companion(null);

    public static final String TAG = "SensitiveAPIMainActivity";
    public static final int APP_INFO_BUTTON_ID = 224;
    public static final int APP_INFO_JAVA_BUTTON_ID = 225;
    public static final int BASE_STATION_INFO_BUTTON_ID = 222;
    public static final int BLUETOOTH_BUTTON_ID = 249;
    public static final int CAMERA1_BUTTON_ID = 226;
    public static final int CAMERA2_BUTTON_ID = 227;
    public static final int CAMERA_CUSTOM_ANCHOR_BUTTON_ID = 244;
    public static final int CLIPBOARD_BUTTON_ID = 230;
    public static final int CONTENT_PROVIDER_BUTTON_ID = 242;
    public static final int CPR_BUTTON_ID = 246;
    /**
     * This id launches nothing: onClick runs CustomApi.hello on the spot.
     */
    public static final int CUSTOM_PLUGIN_BUTTON_ID = 241;
    public static final int EXIF_BUTTON_ID = 252;
    public static final int FOREGROUND_SERVICE_BUTTON_ID = 247;
    public static final int HARDWARE_INFO_BUTTON_ID = 223;
    public static final int IPC_BUTTON_ID = 243;
    /**
     * Opens LocationTestActivity; the separate WEBVIEW_LOC id opens LocationTesting instead.
     */
    public static final int LOCATION_BUTTON_ID = 232;
    public static final int MICROPHONE_CUSTOM_ANCHOR_BUTTON_ID = 245;
    public static final int MULTI_PROCESS_RULE_TEST_BUTTON_ID = 237;
    public static final int MULTI_THREAD_RULE_TEST_BUTTON_ID = 251;
    public static final int NATIVE_AUDIO_BUTTON_ID = 240;
    public static final int PLACEHOLDER_BUTTON_ID = 250;
    public static final int RECORDER_BUTTON_ID = 229;
    public static final int SCREEN_RECORDING_BUTTON_ID = 231;
    public static final int SENSOR_INFO_BUTTON_ID = 248;
    /**
     * The only id that starts a service, MyService, rather than an activity.
     */
    public static final int START_SERVICE = 238;
    public static final int WEBVIEW_LOC = 254;

    /**
     * The call order and the left/right alternation decide each button's column and its place
     * within that column. The 29 calls put 15 buttons in mInteractVerticalLeft and 14 in
     * mInteractVerticalRight. Labels are display text only, because onClick dispatches by id, and
     * every id added here has a matching case there.
     */
    public final void createUI() {
        createButton(this.mInteractVerticalLeft, API_CONFIG_BUTTON_ID, "Api Config");
        createButton(this.mInteractVerticalRight, API_EVENT_BUTTON_ID, "Api Event");
        createButton(this.mInteractVerticalLeft, BASE_STATION_INFO_BUTTON_ID, "Telephony");
        createButton(this.mInteractVerticalRight, HARDWARE_INFO_BUTTON_ID, "Hardware");
        createButton(this.mInteractVerticalLeft, APP_INFO_BUTTON_ID, "Application");
        createButton(this.mInteractVerticalRight, APP_INFO_JAVA_BUTTON_ID, "ApplicationForJava");
        createButton(this.mInteractVerticalLeft, ACCOUNT_INFO_BUTTON_ID, "Account");
        createButton(this.mInteractVerticalRight, LOCATION_BUTTON_ID, "Location");
        createButton(this.mInteractVerticalLeft, CONTENT_PROVIDER_BUTTON_ID, "ContentProvider");
        createButton(this.mInteractVerticalRight, CLIPBOARD_BUTTON_ID, "Clipboard");
        createButton(this.mInteractVerticalLeft, IPC_BUTTON_ID, "Ipc");
        createButton(this.mInteractVerticalRight, CPR_BUTTON_ID, "Cpr");
        createButton(this.mInteractVerticalLeft, SENSOR_INFO_BUTTON_ID, "Sensor");
        createButton(this.mInteractVerticalRight, SCREEN_RECORDING_BUTTON_ID, "ScreenRecord");
        createButton(this.mInteractVerticalLeft, BLUETOOTH_BUTTON_ID, "Bluetooth");
        createButton(this.mInteractVerticalRight, EXIF_BUTTON_ID, "Exif");
        createButton(this.mInteractVerticalLeft, CAMERA1_BUTTON_ID, "Camera1");
        createButton(this.mInteractVerticalRight, CAMERA2_BUTTON_ID, "Camera2");
        createButton(this.mInteractVerticalLeft, RECORDER_BUTTON_ID, "Microphone");
        createButton(this.mInteractVerticalRight, NATIVE_AUDIO_BUTTON_ID, "NativeAudio");
        createButton(this.mInteractVerticalLeft, CAMERA_CUSTOM_ANCHOR_BUTTON_ID, "CustomAnchorCam");
        createButton(this.mInteractVerticalRight, MICROPHONE_CUSTOM_ANCHOR_BUTTON_ID, "CustomAnchorMic");
        createButton(this.mInteractVerticalLeft, MULTI_PROCESS_RULE_TEST_BUTTON_ID, "MultiProcessRuleTest");
        createButton(this.mInteractVerticalRight, MULTI_THREAD_RULE_TEST_BUTTON_ID, "MultiThreadRuleTest");
        createButton(this.mInteractVerticalLeft, CUSTOM_PLUGIN_BUTTON_ID, "PluginTest");
        createButton(this.mInteractVerticalRight, START_SERVICE, "StartServiceTest");
        createButton(this.mInteractVerticalLeft, FOREGROUND_SERVICE_BUTTON_ID, "ForeGroundServiceTest");
        createButton(this.mInteractVerticalRight, ADB_SHELL_CMD, "AdbShellCmd");
        createButton(this.mInteractVerticalLeft, WEBVIEW_LOC, "WebViewLoc");
    }

    @Override
    @RequiresApi(26)
    public final void onClick(View view) {
        // Shared by every activity case; each case assigns it before use.
        Intent intent;
        super.onClick(view);
        switch(view.getId()) {
            // Each activity case builds an explicit intent with the application context and starts
            // it from this activity, so no new-task flag is needed. For example, the Telephony
            // button carries BASE_STATION_INFO_BUTTON_ID, 222, and lands here to open
            // TelephonyInfoTesting.
            case 222: {
                intent = new Intent(this.getApplicationContext(), TelephonyInfoTesting.class);
                this.startActivity(intent);
                // Every case but the last returns, so no case falls through into the next.
                return;
            }
            case 223: {
                intent = new Intent(this.getApplicationContext(), HardwareInfoTesting.class);
                this.startActivity(intent);
                return;
            }
            case 224: {
                intent = new Intent(this.getApplicationContext(), AppListInfoTesting.class);
                this.startActivity(intent);
                return;
            }
            case 225: {
                intent = new Intent(this.getApplicationContext(), AppListInfoTestingJava.class);
                this.startActivity(intent);
                return;
            }
            case 226: {
                intent = new Intent(this.getApplicationContext(), CameraTesting1.class);
                this.startActivity(intent);
                return;
            }
            case 227: {
                intent = new Intent(this.getApplicationContext(), CameraTesting2.class);
                this.startActivity(intent);
                return;
            }
            case 228: {
                intent = new Intent(this.getApplicationContext(), AccountInfoTesting.class);
                this.startActivity(intent);
                return;
            }
            case 229: {
                intent = new Intent(this.getApplicationContext(), MicrophoneTesting.class);
                this.startActivity(intent);
                return;
            }
            case 230: {
                intent = new Intent(this.getApplicationContext(), ClipboardTesting.class);
                this.startActivity(intent);
                return;
            }
            case 231: {
                intent = new Intent(this.getApplicationContext(), ScreenRecordingTesting.class);
                this.startActivity(intent);
                return;
            }
            case 232: {
                intent = new Intent(this.getApplicationContext(), LocationTestActivity.class);
                this.startActivity(intent);
                return;
            }
            // 235 and 236 are the Api Config and Api Event buttons, the first two that createUI
            // adds.
            case 235: {
                intent = new Intent(this.getApplicationContext(), ApiConfigActivity.class);
                this.startActivity(intent);
                return;
            }
            case 236: {
                intent = new Intent(this.getApplicationContext(), ApiEventActivity.class);
                this.startActivity(intent);
                return;
            }
            case 237: {
                intent = new Intent(this.getApplicationContext(), MultiProcessActivity.class);
                this.startActivity(intent);
                return;
            }
            case 238: {
                // Uses startService, not startActivity, so this menu stays in front. If MyService
                // is already running, Android delivers another start command to it rather than
                // creating a second instance.
                Intent serviceIntent = new Intent(this.getApplicationContext(), MyService.class);
                this.startService(serviceIntent);
                return;
            }
            case 240: {
                intent = new Intent(this.getApplicationContext(), NativeAudioTestActivity.class);
                this.startActivity(intent);
                return;
            }
            case 241: {
                // Runs synchronously on the UI thread inside the click handler; no screen opens
                // and the menu stays in front.
                CustomApi customApi = new CustomApi();
                customApi.hello("world");
                return;
            }
            case 242: {
                intent = new Intent(this.getApplicationContext(), ContentProviderInfoTesting.class);
                this.startActivity(intent);
                return;
            }
            case 243: {
                intent = new Intent(this.getApplicationContext(), IpcInfoTesting.class);
                this.startActivity(intent);
                return;
            }
            case 244: {
                intent = new Intent(this.getApplicationContext(), CameraTestActivity.class);
                this.startActivity(intent);
                return;
            }
            case 245: {
                intent = new Intent(this.getApplicationContext(), MicrophoneTestActivity.class);
                this.startActivity(intent);
                return;
            }
            case 246: {
                // CprActivity is resolved from this package, since no import names it.
                intent = new Intent(this.getApplicationContext(), CprActivity.class);
                this.startActivity(intent);
                return;
            }
            case 247: {
                // Opens the screen whose buttons start and stop StartService.
                intent = new Intent(this.getApplicationContext(), ForegroundServiceActivity.class);
                this.startActivity(intent);
                return;
            }
            case 248: {
                intent = new Intent(this.getApplicationContext(), SensorActivity.class);
                this.startActivity(intent);
                return;
            }
            case 249: {
                intent = new Intent(this.getApplicationContext(), BluetoothActivity.class);
                this.startActivity(intent);
                return;
            }
            case 251: {
                intent = new Intent(this.getApplicationContext(), MultiThreadActivity.class);
                this.startActivity(intent);
                return;
            }
            case 252: {
                intent = new Intent(this.getApplicationContext(), ExifActivity.class);
                this.startActivity(intent);
                return;
            }
            case 253: {
                intent = new Intent(this.getApplicationContext(), AdbShellTesting.class);
                this.startActivity(intent);
                return;
            }
            // WEBVIEW_LOC, labeled WebViewLoc, opens LocationTesting. Because this is the last
            // case, control leaves the switch without a return.
            case 254: {
                intent = new Intent(this.getApplicationContext(), LocationTesting.class);
                this.startActivity(intent);
            }
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        // ActivityTracer hears of each lifecycle event before the superclass step, and every
        // callback in this class keeps that order. createUI then adds the buttons once per
        // creation.
        ActivityTracer.onActivityCreate(this, bundle);
        super.onCreate(bundle);
        this.createUI();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.onActivityStop(this);
        // Does not call super.onStop itself; the static helper does that through superOnStop.
        SensitiveAPIMainActivity.onStopWithEnterTransitionFix(this);
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestroy(this);
        super.onDestroy();
    }

    /**
     * Exposes super.onStop to the static helper; calling onStop() from there would loop back into
     * the helper without end.
     */
    public final void superOnStop() {
        super.onStop();
    }

    // Stops the activity, then dispatches pre-draw when the enter-transition optimizer is active.
    public static void onStopWithEnterTransitionFix(SensitiveAPIMainActivity activity) {
        activity.superOnStop();
        // The pre-draw dispatch runs only after the activity has stopped, only while the optimizer
        // reports a non-null context, and only on API 21 or newer. Any Throwable it throws is
        // caught and dropped, so a failure here cannot escape onStop.
        if (EnterTransitionCrashOptimizer.getContext() != null && Build.VERSION.SDK_INT >= 21) {
            try {
                activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            }
            catch(Throwable ignored) {
            }
        }
    }
}
