/*
 * Static helpers for hosting Flutter in the app. They register generated plugins by reflection,
 * decide whether debug engine files on disk should be used and delete them, and probe packaged
 * assets to tell which engine variant is bundled. They also pin the window display mode and find
 * the top activity through a hook wrapper. Most methods read the context from the VesselManager
 * singleton, so that context has to be set before they are called. Debug mode depends on the same
 * four directories that deleteDebugFiles removes.
 */
package com.bytedance.flutter.vessel.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.flutter.vessel.VesselManager;
import com.bytedance.flutter.vessel.utils.log.VesselLog;
import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.util.PathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterHelper {

    public static Map<String, Long> traceMap = new HashMap<>();

    /**
     * Looks up registerWith by reflection and invokes it as a static method. Any failure, such as
     * a missing method, is logged at info level instead of thrown, so callers cannot tell whether
     * plugins were registered.
     */
    public static void callGeneratedPluginRegistrant(FlutterEngine engine) {
        try {
            Class<?> pluginRegistrantClass = GeneratedPluginRegistrant.class;
            Method register = pluginRegistrantClass.getMethod("registerWith", FlutterEngine.class);
            register.invoke(null, engine);
        } catch (Exception e) {
            VesselLog.i("", e.toString());
        }
    }

    /**
     * Delegates to the single-argument overload; the registry argument is not used.
     */
    public static void callGeneratedPluginRegistrant(FlutterEngine engine, PluginRegistry registry) {
        callGeneratedPluginRegistrant(engine);
    }

    public static boolean isJNIAttachedToEngine(FlutterEngine engine) {
        return false;
    }

    /**
     * Removes the same four locations that isDebugFileValid inspects: flutter_debug and
     * flutter_dynamic under external files, the private flutter_libs directory, and
     * .flutter_copied under internal files.
     */
    public static void deleteDebugFiles(Context context) {
        File externalFile = context.getExternalFilesDir(null);
        // Without external storage nothing is deleted, not even the internal directories, and a
        // toast reports the failure.
        if (externalFile == null) {
            Toast.makeText(context, "删除失败：getExternalFilesDir==null", Toast.LENGTH_SHORT).show();
            return;
        }

        File debugAppLib = new File(externalFile.getAbsolutePath() + File.separator + "flutter_debug");
        Utils.deletePath(debugAppLib.getAbsolutePath());

        File dynamicDir = new File(externalFile.getAbsolutePath() + File.separator + "flutter_dynamic");
        Utils.deletePath(dynamicDir.getAbsolutePath());

        File internalAppLib = context.getDir("flutter_libs", Context.MODE_PRIVATE);
        Utils.deletePath(internalAppLib.getAbsolutePath());

        File flutterCopied = new File(context.getFilesDir() + File.separator + ".flutter_copied");
        Utils.deletePath(flutterCopied.getAbsolutePath());


        Toast.makeText(context, "已删除，重启后生效", Toast.LENGTH_SHORT).show();
    }

    /**
     * The preference defaults to true. On a test channel, debug mode is therefore on unless it is
     * explicitly disabled, and only if at least one debug directory has content.
     */
    public static boolean isFlutterDebugModeEnable() {
        SharedPreferences preferences = VesselManager.getInstance().getContext().getSharedPreferences("flutter_config", Context.MODE_PRIVATE);
        boolean enable = preferences.getBoolean("flutter_debug_enable", true);
        if (enable && VesselEnvironment.isTestChannel()) {
            if (!isDebugFileValid()) {
                Log.e("DebugMode", "Debug File invalid, still use file the file in the apk");
                return false;
            }

            return true;
        }
        return false;
    }


    /**
     * Returns true as soon as one of the four directories exists and lists at least one entry. An
     * existing but empty directory does not count, and a missing external files directory makes
     * the result false even when the internal ones are populated.
     */
    private static boolean isDebugFileValid() {
        File externalFile = VesselManager.getInstance().getContext().getExternalFilesDir(null);
        if (externalFile == null) {
            return false;
        }

        File debugAppLib = new File(externalFile.getAbsolutePath() + File.separator + "flutter_debug");

        File internalAppLib = VesselManager.getInstance().getContext().getDir("flutter_libs", Context.MODE_PRIVATE);

        if (debugAppLib.exists()) {
            String[] list = debugAppLib.list();
            if (list != null && list.length > 0) {
                return true;
            }
        }

        if (internalAppLib.exists()) {
            String[] list = internalAppLib.list();
            if (list != null && list.length > 0) {
                return true;
            }
        }


        File dynamicDir = new File(externalFile.getAbsolutePath() + File.separator + "flutter_dynamic");

        File flutterCopied = new File(VesselManager.getInstance().getContext().getFilesDir() + File.separator + ".flutter_copied");

        if (dynamicDir.exists()) {
            String[] list = dynamicDir.list();
            if (list != null && list.length > 0) {
                return true;
            }
        }

        if (flutterCopied.exists()) {
            String[] list = flutterCopied.list();
            if (list != null && list.length > 0) {
                return true;
            }
        }


        return false;
    }

    /**
     * Treats the presence of host_manifest.json in the packaged assets as the marker of a dynamic
     * engine. The stream is opened only to test that the asset exists.
     */
    public static boolean isDynamicEngine() {
        AssetManager assetManager = VesselManager.getInstance().getContext().getAssets();
        try {
            InputStream input = assetManager.open("flutter_assets/host_manifest.json");
            input.close();
            return true;

        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Inverse probe: the build counts as precompiled when kernel_blob.bin cannot be opened, so a
     * missing asset returns true.
     */
    public static boolean isPrecompiledEngine() {
        AssetManager assetManager = VesselManager.getInstance().getContext().getAssets();
        try {
            InputStream input = assetManager.open("flutter_assets/kernel_blob.bin");
            input.close();
        } catch (IOException e) {
            return true;
        }
        return false;
    }

    /**
     * Returns only the first line of the flutter_version asset. It returns "" when the asset
     * cannot be opened and null when the asset is empty.
     */
    public static String getEngineRevision() {
        AssetManager assetManager = VesselManager.getInstance().getContext().getAssets();
        try {
            InputStream inputStream = assetManager.open("flutter_assets/flutter_version");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String ret;
            ret = reader.readLine();
            reader.close();
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Deletes the marker file named from the installed version code and last update time; for
     * example, versionCode 12 and lastUpdateTime 1000 give res_timestamp-12-1000 in the Flutter
     * data directory. Only the marker for the current install is targeted, and markers for other
     * versions are left in place.
     */
    public static void resetFlutterAssetsTimestamp() {
        try {
            Context context = VesselManager.getInstance().getContext();
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (i != null) {
                String path = "res_timestamp" + "-" + i.versionCode + "-" + i.lastUpdateTime;
                File assetsDir = new File(PathUtils.getDataDirectory(context));
                File file = new File(assetsDir + File.separator + path);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the window's preferred display mode to the mode that is currently active, so the window
     * keeps requesting the mode already in use. This relies on the Display.Mode APIs from API
     * level 23.
     */
    public static void updateDisplayMode(Activity activity) {
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Display.Mode[] modes = display.getSupportedModes();

        // With one or no supported mode there is nothing to choose, so the window is left
        // untouched.
        if (modes == null || modes.length <= 1) {
            return;
        }

        Display.Mode activeMode = display.getMode();

        WindowManager.LayoutParams attrs = window.getAttributes();
        // setAttributes is called only when the preferred mode differs, which avoids a redundant
        // window attribute update.
        if (activeMode != null && attrs.preferredDisplayModeId != activeMode.getModeId()) {
            attrs.preferredDisplayModeId = activeMode.getModeId();
            window.setAttributes(attrs);
        }
    }

    //Helios Static Hook 优化
    private static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager am, int maxNum) {
        // Passes the call through the hook first. If the hook intercepts, its return value is used
        // in place of the real result; otherwise the platform getRunningTasks is called with the
        // same maxNum.
        HeliosApiHook hook = new HeliosApiHook();
        Result result = hook.preInvoke(101301, "android/app/ActivityManager", "getRunningTasks", am, new Object[]{maxNum}, "java.util.List", new ExtraInfo(false, "(I)Ljava/util/List;"));
        if (result.isIntercept()) {
            return (List<ActivityManager.RunningTaskInfo>) result.getReturnValue();
        }
        return am.getRunningTasks(maxNum);
    }

    /**
     * Asks for a single task and returns its top activity, or null when the list is null or empty.
     */
    public static ComponentName getTopActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = getRunningTasks(activityManager, 1);
        if (runningTaskInfos != null && runningTaskInfos.size() != 0) {
            return runningTaskInfos.get(0).topActivity;
        }
        return null;
    }
}
