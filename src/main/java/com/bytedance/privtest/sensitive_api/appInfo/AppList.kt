/*
 * Queries the platform for information about other apps on the device: running and recent tasks,
 * running services, launcher activities, installed applications and packages, the packages for a
 * uid, and accessibility services. Each public method makes one call on a system manager, either
 * directly or, when isException is true, through Java reflection on the same manager instance with
 * the same arguments. All methods share three handles that are fetched once when the object is
 * built, and they can be called in any order. Methods that pass
 * PackageManager.MATCH_UNINSTALLED_PACKAGES first check for API 24 and otherwise report the limit
 * through Utils and return an empty list.
 */
package com.bytedance.privtest.sensitive_api.appInfo

import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.accessibility.AccessibilityManager
import androidx.annotation.RequiresApi
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

/**
 * Holds the context for the SDK-limit callbacks and passes it to SensitiveAPIModule. Most methods
 * return Any? because Method.invoke returns an untyped object, so callers must cast the result
 * themselves.
 */
public class AppList(
        private val context: Context
) : SensitiveAPIModule(context) {

    /**
     * The cast to a non-null type means a null service from getSystemService fails construction
     * with a cast exception instead of deferring a null to the methods.
     */
    private val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    private val mAccessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    /**
     * A single PackageManager is shared by every package query, so both the direct and the
     * reflective paths run against the same instance.
     */
    private val mPackageManager = context.packageManager

    /**
     * 获取正在运行的任务列表
     * @param isException 是否使用了反射
     * @return List<ActivityManager.RunningTaskInfo>
     */
    @SensitiveAPIAnnotation(
            moduleVal = "android.app.ActivityManager",
            methodVal = "getRunningTasks",
            invokType = 1,
            apiID = 101301
    )
    fun getRunningTasks(isException: Boolean = false): Any? {
        // Both paths ask for at most 5 tasks, so the count seen by a caller does not depend on
        // which path ran.
        return if (!isException) mActivityManager.getRunningTasks(5)
        else {
            // Int::class.java is the primitive int class, which matches the declared parameter; a
            // boxed Integer class would make getMethod throw NoSuchMethodException. Any exception
            // thrown inside the target reaches the caller wrapped in InvocationTargetException.
            ActivityManager::class.java.getMethod("getRunningTasks", Int::class.java)
                    .invoke(mActivityManager, 5)
        }
    }

    /**
     * 获取正在运行的服务列表
     * @param isException 是否使用了反射
     * @return List<ActivityManager.RunningServiceInfo>
     */
    @SensitiveAPIAnnotation(
            moduleVal = "android.app.ActivityManager",
            methodVal = "getRunningServices",
            invokType = 1,
            apiID = 101302
    )
    fun getRunningServices(isException: Boolean = false): Any? {
        // The same cap of 100 goes to both branches, so the result holds at most 100 services.
        val maxNum = 100
        return if (!isException) mActivityManager.getRunningServices(maxNum)
        else{
            ActivityManager::class.java.getMethod("getRunningServices", Int::class.java)
                    .invoke(mActivityManager, maxNum)
        }
    }

    /**
     * 获取最近运行任务的列表
     * @param isException 是否使用了反射
     * @return List<ActivityManager.RecentTaskInfo>
     */
    @SensitiveAPIAnnotation(
            moduleVal = "android.app.ActivityManager",
            methodVal = "getRecentTasks",
            invokType = 1,
            apiID = 101300
    )
    fun getRecentTasks(isException: Boolean = false): Any? {
        val maxNum = 5
        // RECENT_IGNORE_UNAVAILABLE drops recent tasks that are not available to the user. The
        // flag is shared by both branches so their results stay comparable.
        val flag = ActivityManager.RECENT_IGNORE_UNAVAILABLE
        return if (!isException) mActivityManager.getRecentTasks(maxNum, flag)
        else{
            ActivityManager::class.java.getMethod("getRecentTasks", Int::class.java, Int::class.java)
                    .invoke(mActivityManager, maxNum, flag)
        }
    }

    /**
     * 获取带有 MAIN && LAUNCHER 标识的任务列表
     * @param isException 是否使用了反射
     * @return MutableList<ResolveInfo>
     */
    @SensitiveAPIAnnotation(
            moduleVal = "android.content.pm.PackageManager",
            methodVal = "queryIntentActivities",
            invokType = 1,
            apiID = 101311
    )
    fun queryIntentActivities(isException: Boolean = false): Any? {
        // ACTION_MAIN together with CATEGORY_LAUNCHER matches the activities that appear in a
        // launcher, so each app's entry points are listed rather than every activity.
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Flags of 0 apply default matching. The reflective branch passes the same intent object
        // and flag.
        return if (!isException) mPackageManager.queryIntentActivities(intent, 0)
        else{
            PackageManager::class.java.getMethod("queryIntentActivities", Intent::class.java, Int::class.java)
                    .invoke(mPackageManager, intent, 0)
        }
    }

    /**
     * 获取以用户为单位的应用信息列表
     * @param isException 未使用，始终通过反射调用
     * @return List<ApplicationInfo>
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @SensitiveAPIAnnotation(
            moduleVal = "android.content.pm.PackageManager",
            methodVal = "installedApplicationsAsUser",
            invokType = 1,
            apiID = 101305
    )
    /**
     * There is no direct call here, so isException does not change behaviour. The method is always
     * looked up by name with two primitive int parameters.
     */
    fun getInstalledApplicationAsUser(isException: Boolean = false): List<ApplicationInfo> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // MATCH_UNINSTALLED_PACKAGES only exists from API 24, which is why the call sits
            // behind the SDK check. The unchecked cast throws if invoke returns null, because the
            // target type is a non-null List.
            return PackageManager::class.java.getMethod("getInstalledApplicationsAsUser", Int::class.java, Int::class.java)
                    .invoke(mPackageManager, PackageManager.MATCH_UNINSTALLED_PACKAGES, 123) as List<ApplicationInfo>
        }
        // Reached only below API 24. The limit is reported through Utils, and an empty list is
        // returned so callers can iterate without a null check.
        Utils.onSDKVersionLimitation(context, Build.VERSION_CODES.N)
        return listOf()
    }

    /**
     * 获取应用信息列表
     * @param isException 是否使用了反射
     * @return MutableList<ApplicationInfo>
     */
    @SuppressLint("QueryPermissionsNeeded")
    @SensitiveAPIAnnotation(
            moduleVal = "android.content.pm.PackageManager",
            methodVal = "getInstalledApplications",
            invokType = 1,
            apiID = 101304
    )
    fun getInstalledAppsFromPM(isException: Boolean = false): List<ApplicationInfo> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches pass MATCH_UNINSTALLED_PACKAGES, so apps that were removed but kept
            // their data are included either way.
            return if (!isException) {
                mPackageManager.getInstalledApplications(
                    PackageManager.MATCH_UNINSTALLED_PACKAGES
                )
            }else{
                PackageManager::class.java.getMethod("getInstalledApplications", Int::class.java)
                        .invoke(mPackageManager, PackageManager.MATCH_UNINSTALLED_PACKAGES) as List<ApplicationInfo>
            }
        }
        // Below API 24 neither branch runs; the limit is reported and the result is empty.
        Utils.onSDKVersionLimitation(context, Build.VERSION_CODES.N)
        return listOf()
    }

    /**
     * 获取以用户为单位的软件包信息列表
     * @param isException 未使用，始终通过反射调用
     * @return MutableList<ApplicationInfo>
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @SensitiveAPIAnnotation(
            moduleVal = "android.content.pm.PackageManager",
            methodVal = "installedPackagesAsUser",
            invokType = 1,
            apiID = 101308
    )
    fun getInstalledPackagesAsUser(isException: Boolean = false): List<ApplicationInfo> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Like getInstalledApplicationAsUser, this always goes through reflection and ignores
            // isException.
            return PackageManager::class.java.getMethod("getInstalledPackagesAsUser", Int::class.java, Int::class.java)
                    .invoke(mPackageManager, PackageManager.MATCH_UNINSTALLED_PACKAGES, 456) as List<ApplicationInfo>
        }
        Utils.onSDKVersionLimitation(context, Build.VERSION_CODES.N)
        return listOf()
    }

    /**
     * 获取软件包的信息列表
     * @param isException 是否使用了反射
     * @return MutableList<PackageInfo>
     */
    @SuppressLint("QueryPermissionsNeeded")
    @SensitiveAPIAnnotation(
            moduleVal = "android.content.pm.PackageManager",
            methodVal = "getInstalledPackages",
            invokType = 1,
            apiID = 101309
    )
    fun getInstalledPackagesFromPM(isException: Boolean = false): List<PackageInfo> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Returns PackageInfo entries rather than ApplicationInfo, using the same
            // uninstalled-package flag as getInstalledAppsFromPM.
            return if (!isException) {
                mPackageManager.getInstalledPackages(
                    PackageManager.MATCH_UNINSTALLED_PACKAGES
                )
            }else{
                PackageManager::class.java.getMethod("getInstalledPackages", Int::class.java)
                        .invoke(mPackageManager, PackageManager.MATCH_UNINSTALLED_PACKAGES) as List<PackageInfo>
            }
        }
        Utils.onSDKVersionLimitation(context, Build.VERSION_CODES.N)
        return listOf()
    }

    /**
     * 获取某一个用户下的包名
     */
    @SensitiveAPIAnnotation(
            moduleVal = "android.content.pm.PackageManager",
            methodVal = "getPackagesForUid",
            invokType = 2,
            apiID = 101310
    )
    /**
     * Several packages can share one uid, so the result is an array. The platform returns null
     * when no package has that uid, and that null is passed straight back to the caller.
     */
    fun getPackagesForUid(uid: Int,isException: Boolean = false): Any? {
        return if (!isException) {
            mPackageManager.getPackagesForUid(uid)
        }else{
            PackageManager::class.java.getMethod("getPackagesForUid", Int::class.java)
                    .invoke(mPackageManager, uid)
        }
    }

    /**
     * 获取已安装的AccessibilityService列表
     * @param isException 是否使用了反射
     * @return List<AccessibilityServiceInfo>
     */
    @SensitiveAPIAnnotation(
            moduleVal = "android.view.accessibility.AccessibilityManager",
            methodVal = "installedAccessibilityServiceList",
            invokType = 1,
            apiID = 101306
    )
    fun getInstalledAccessibilityServiceList(isException: Boolean = false): Any? {
        return if (!isException) {
            // The Kotlin property reads the Java getter getInstalledAccessibilityServiceList,
            // which is the name the reflective branch looks up.
            mAccessibilityManager.installedAccessibilityServiceList
        }else{
            AccessibilityManager::class.java.getMethod("getInstalledAccessibilityServiceList")
                    .invoke(mAccessibilityManager)
        }
    }

    /**
     * 已启动的无障碍服务列表
     * @param isException 是否使用了反射
     * @return List<AccessibilityServiceInfo>
     */
    @SensitiveAPIAnnotation(
            moduleVal = "android.view.accessibility.AccessibilityManager",
            methodVal = "getEnabledAccessibilityServiceList",
            invokType = 1,
            apiID = 101307
    )
    fun getEnabledAccessibilityServiceList(isException: Boolean = false): Any? {
        // FEEDBACK_ALL_MASK selects enabled services of every feedback type, so no service is
        // filtered out by the kind of feedback it gives.
        val feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK
        return if (!isException) {
            mAccessibilityManager.getEnabledAccessibilityServiceList(feedbackType)
        }else{
            AccessibilityManager::class.java.getMethod("getEnabledAccessibilityServiceList", Int::class.java)
                    .invoke(mAccessibilityManager, feedbackType)
        }
    }

    /**
     * 获取无障碍服务列表
     * @param isException 是否使用了反射
     * @return List<AccessibilityServiceInfo>
     */
    @SensitiveAPIAnnotation(
            moduleVal = "android.view.accessibility.AccessibilityManager",
            methodVal = "accessibilityServiceList",
            invokType = 1,
            apiID = -1
    )
    /**
     * The reflective branch looks up the getter with no parameters, since getMethod must match the
     * exact parameter list.
     */
    fun getAccessibilityServiceList(isException: Boolean = false): Any? {
        return if (!isException) {
            // Unlike the two methods above, this returns the platform's accessibility service list
            // without passing any feedback-type filter.
            mAccessibilityManager.accessibilityServiceList
        }else{
            AccessibilityManager::class.java.getMethod("getAccessibilityServiceList").invoke(mAccessibilityManager)
        }
    }

}
