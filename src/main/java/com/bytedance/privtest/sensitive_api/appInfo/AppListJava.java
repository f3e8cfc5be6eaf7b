/*
 * Runs app-list, task-list and accessibility-service Android queries for privacy testing, each as
 * a public method tagged with SensitiveAPIAnnotation. The constructor fetches the activity,
 * accessibility and package managers from the context once. Most public methods delegate to a
 * private static wrapper that calls ApiMonitor.onEnter with an API id, then asks
 * ApiMonitor.intercept whether to supply the result instead. Otherwise the wrapper makes the real
 * system call and reports it through onExit. Each wrapper's id equals the apiID on its caller's
 * annotation, while getAccessibilityServiceList calls the system directly with apiID -1.
 */
package com.bytedance.privtest.sensitive_api.appInfo;

import static com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotationKt.AUTO_RUN_IN_BASE;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;

import com.bytedance.helios.sdk.ApiMonitor;
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation;
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;
import com.bytedance.privtrust.base_component.common.Utils;

import java.util.Collections;
import java.util.List;

public class AppListJava extends SensitiveAPIModule {
    private final ActivityManager mActivityManager;
    private final AccessibilityManager mAccessibilityManager;
    private final PackageManager mPackageManager;
    /**
     * Kept so the package queries can pass it to Utils when the SDK version is too low.
     */
    private final Context context;

    public AppListJava(Context context) {
        super(context);
        this.context = context;
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        mPackageManager = context.getPackageManager();
    }

    // The wrappers below route each call through the API monitor, which may supply the result in place of the real call.
    private static List com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_app_ActivityManager_getRecentTasks(ActivityManager manager,
            int maxNum, int flags) {
        // Uses id 101300, the same as the annotation on getRecentTasks; intercept and onExit both
        // get the arguments boxed in the same order, maxNum then flags.
        ApiMonitor.onEnter(101300);
        // intercept returns a Pair whose first is a Boolean. When it is true, second is returned
        // as the result and neither the system call nor onExit happens.
        Pair pair = ApiMonitor.intercept(manager, new Object[]{Integer.valueOf(maxNum), Integer.valueOf(flags)}, 101300, "java.util.List",
                false, null);
        if ((Boolean) pair.first) {
            return (List) pair.second;
        }
        // The real call runs only when not intercepted. Its result goes to onExit with the
        // manager, the arguments, the id and a signature string naming this wrapper.
        List<ActivityManager.RecentTaskInfo> recentTasks = manager.getRecentTasks(maxNum, flags);
        ApiMonitor.onExit(recentTasks, manager, new Object[]{Integer.valueOf(maxNum), Integer.valueOf(flags)}, 101300,
                "com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_app_ActivityManager_getRecentTasks(Landroid/app/ActivityManager;II)Ljava/util/List;");
        return recentTasks;
    }

    private static List com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_app_ActivityManager_getRunningTasks(ActivityManager manager,
            int maxNum) {
        // Same pattern with id 101301, and maxNum as the only argument.
        ApiMonitor.onEnter(101301);
        Pair pair = ApiMonitor.intercept(manager, new Object[]{Integer.valueOf(maxNum)}, 101301, "java.util.List", false, null);
        if ((Boolean) pair.first) {
            return (List) pair.second;
        }
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(maxNum);
        ApiMonitor.onExit(runningTasks, manager, new Object[]{Integer.valueOf(maxNum)}, 101301,
                "com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_app_ActivityManager_getRunningTasks(Landroid/app/ActivityManager;I)Ljava/util/List;");
        return runningTasks;
    }

    private static List com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_content_pm_PackageManager_getInstalledApplications(PackageManager manager,
            int flags) {
        // Id 101304; flags come from getInstalledAppsFromPM.
        ApiMonitor.onEnter(101304);
        Pair pair = ApiMonitor.intercept(manager, new Object[]{Integer.valueOf(flags)}, 101304, "java.util.List", false, null);
        if ((Boolean) pair.first) {
            return (List) pair.second;
        }
        List<ApplicationInfo> installedApplications = manager.getInstalledApplications(flags);
        ApiMonitor.onExit(installedApplications, manager, new Object[]{Integer.valueOf(flags)}, 101304,
                "com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_content_pm_PackageManager_getInstalledApplications(Landroid/content/pm/PackageManager;I)Ljava/util/List;");
        return installedApplications;
    }

    private static List com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_content_pm_PackageManager_getInstalledPackages(PackageManager manager,
            int flags) {
        // Id 101309; flags come from getInstalledPackagesFromPM.
        ApiMonitor.onEnter(101309);
        Pair pair = ApiMonitor.intercept(manager, new Object[]{Integer.valueOf(flags)}, 101309, "java.util.List", false, null);
        if ((Boolean) pair.first) {
            return (List) pair.second;
        }
        List<PackageInfo> installedPackages = manager.getInstalledPackages(flags);
        ApiMonitor.onExit(installedPackages, manager, new Object[]{Integer.valueOf(flags)}, 101309,
                "com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_content_pm_PackageManager_getInstalledPackages(Landroid/content/pm/PackageManager;I)Ljava/util/List;");
        return installedPackages;
    }

    private static List com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_view_accessibility_AccessibilityManager_getInstalledAccessibilityServiceList(AccessibilityManager manager) {
        // Id 101306; the system method takes no arguments, so empty arrays are passed to intercept
        // and onExit.
        ApiMonitor.onEnter(101306);
        Pair pair = ApiMonitor.intercept(manager, new Object[0], 101306, "java.util.List", false, null);
        if ((Boolean) pair.first) {
            return (List) pair.second;
        }
        List<AccessibilityServiceInfo> installedAccessibilityServiceList = manager.getInstalledAccessibilityServiceList();
        ApiMonitor.onExit(installedAccessibilityServiceList, manager, new Object[0], 101306,
                "com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_view_accessibility_AccessibilityManager_getInstalledAccessibilityServiceList(Landroid/view/accessibility/AccessibilityManager;)Ljava/util/List;");
        return installedAccessibilityServiceList;
    }

    @SensitiveAPIAnnotation(
            apiID = -1,
            moduleVal = "android.view.accessibility.AccessibilityManager",
            methodVal = "getAccessibilityServiceListJava",
            invokType = AUTO_RUN_IN_BASE
    )
    public List<ServiceInfo> getAccessibilityServiceList(Boolean isActivated) {
        // Goes straight to the system without ApiMonitor, which matches the apiID of -1 on this
        // method.
        return mAccessibilityManager.getAccessibilityServiceList();
    }

    @SensitiveAPIAnnotation(
            apiID = 101306,
            moduleVal = "android.view.accessibility.AccessibilityManager",
            methodVal = "getInstalledAccessibilityServiceList",
            invokType = AUTO_RUN_IN_BASE
    )
    public List<AccessibilityServiceInfo> getInstalledAccessibilityServiceList(Boolean isActivated) {
        return com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_view_accessibility_AccessibilityManager_getInstalledAccessibilityServiceList(mAccessibilityManager);
    }

    @SensitiveAPIAnnotation(
            apiID = 101300,
            moduleVal = "android.app.ActivityManager",
            methodVal = "getRecentTasks",
            invokType = AUTO_RUN_IN_BASE
    )
    public List<ActivityManager.RecentTaskInfo> getRecentTasks(Boolean isActivated) {
        // Asks for up to 5 recent tasks; RECENT_IGNORE_UNAVAILABLE leaves out tasks not currently
        // available to the user.
        return com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_app_ActivityManager_getRecentTasks(mActivityManager,
                5, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
    }

    @SensitiveAPIAnnotation(
            apiID = 101301,
            moduleVal = "android.app.ActivityManager",
            methodVal = "getRunningTasks",
            invokType = AUTO_RUN_IN_BASE
    )
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(Boolean isActivated) {
        // Asks for up to 5 running tasks.
        return com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_app_ActivityManager_getRunningTasks(mActivityManager,
                5);
    }

    @SuppressLint("QueryPermissionsNeeded")
    @SensitiveAPIAnnotation(
            apiID = 101304,
            moduleVal = "android.content.pm.PackageManager",
            methodVal = "getInstalledApplications",
            invokType = AUTO_RUN_IN_BASE
    )
    public List<ApplicationInfo> getInstalledAppsFromPM(Boolean isActivated) {
        // Below Android N (API 24), Utils is told the required version and an immutable empty list
        // is returned without reaching PackageManager or ApiMonitor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Utils.onSDKVersionLimitation(context, Build.VERSION_CODES.N);
            return Collections.emptyList();
        }
        // GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but kept their data.
        return com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_content_pm_PackageManager_getInstalledApplications(mPackageManager,
                PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    @SuppressLint("QueryPermissionsNeeded")
    @SensitiveAPIAnnotation(
            apiID = 101309,
            moduleVal = "android.content.pm.PackageManager",
            methodVal = "getInstalledPackages",
            invokType = AUTO_RUN_IN_BASE
    )
    public List<PackageInfo> getInstalledPackagesFromPM(Boolean isActivated) {
        // Same Android N guard as getInstalledAppsFromPM, so older devices get an empty list and
        // the notice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Utils.onSDKVersionLimitation(context, Build.VERSION_CODES.N);
            return Collections.emptyList();
        }
        // Same uninstalled-packages flag, here for PackageInfo results.
        return com_bytedance_privtest_sensitive_api_appInfo_AppListJava_android_content_pm_PackageManager_getInstalledPackages(mPackageManager,
                PackageManager.GET_UNINSTALLED_PACKAGES);
    }
}
