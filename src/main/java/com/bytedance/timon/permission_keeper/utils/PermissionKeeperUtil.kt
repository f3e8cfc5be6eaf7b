/*
 * Provides shared helpers for the permission keeper: logging wrappers, scene and hint lookup from
 * PermissionKeeperManager's configs, a stored per-permission denied flag, grouping of related
 * permissions out of a request list, and reporting of request results. The key-value repo is
 * created on first use by either the denied-flag setter or the getter, then kept in a field for
 * later calls. The grouping helpers remove the permissions they return from the caller's list, so
 * a caller can run them in turn and treat whatever is left as single permissions. The report
 * methods build one JSON event per permission and send each one asynchronously. Self-permission
 * checks go through a Helios hook that may intercept the call and supply the result.
 */
package com.bytedance.timon.permission_keeper.utils

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.foundation.interfaces.IStoreRepo
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.TimonIgnoreApiCall
import com.bytedance.timonbase.report.TMDataCollector
import com.bytedance.timonbase.utils.TMThreadUtils
import org.json.JSONObject

object PermissionKeeperUtil {
    const val TAG = "permission_keeper_log"

    /**
     * A scene whose page list contains this value matches every page in getCertScene, just as an
     * empty page list does.
     */
    const val PAGE_WILDCARD = "*"

    const val TOGGLE_SOURCE_TIMON_DIALOG = "ScenePermissionRequestTimonDialog"
    const val TOGGLE_SOURCE_SYSTEM_DIALOG = "ScenePermissionSystemRequestDialog"
    const val TOGGLE_SOURCE_MANAGER_DIALOG = "ScenePermissionManagerDialog"

    const val EXTRA_TOKEN = "extra_token"
    const val EXTRA_API_ID = "extra_api_id"

    const val READ_MEDIA_IMAGES="android.permission.READ_MEDIA_IMAGES"
    const val READ_MEDIA_VIDEO="android.permission.READ_MEDIA_VIDEO"
    const val READ_MEDIA_AUDIO="android.permission.READ_MEDIA_AUDIO"

    /**
     * Null until setHasDeniedPermission or hasDeniedPermission first runs; both share this one
     * repo, so a flag written by one is read by the other.
     */
    private var kevaStore: IStoreRepo? = null
    private const val PERMISSION_PREFERENCE_NAME = "timon_permission_preferences"
    private const val MODE_MULTI_PROCESS = 1

    /**
     * Values written under PERMISSION_RESULT: granted, denied with a rationale still showable, or
     * denied with no rationale.
     */
    private const val PERMISSION_GRANTED = 0
    private const val PERMISSION_DENIED = 1
    private const val PERMISSION_DENIED_FOREVER = 2

    /**
     * JSON keys and event name used by the two reportPermissionResultAppLog overloads.
     */
    private const val PERMISSION_RESULT_EVENT = "permission_result_event"
    private const val PERMISSION_NAME = "permission_name"
    private const val CONTAINER_NAME = "container_name"
    private const val CONTAINER_DATA_NAME = "container_data_name"
    private const val CONTAINER_URL_NAME = "container_url_name"
    private const val PERMISSION_RESULT = "permission_result"
    private const val SCENE_SWITCH_STATUS = "scene_switch_status"

    /**
     * When e is given, its stack trace is appended after a newline; any Throwable from the logger
     * is swallowed so logging never propagates into the caller.
     */
    fun i(message: String, e: Throwable? = null) {
        try {
            TMLogger.i(TAG, if (e == null) message else message + "\n" + Log.getStackTraceString(e))
        } catch (t: Throwable) {
            //ignore
        }
    }


    /**
     * Passes the throwable through to the foundation logger unchanged; failures inside the logger
     * are swallowed.
     */
    fun d(message: String, e: Throwable?) {
        try {
            TimonFoundation.logger.d(TAG, message, e)
        } catch (t: Throwable) {
            //ignore
        }
    }

    fun e(message: String, e: Throwable?) {
        try {
            TimonFoundation.logger.e(TAG, message, e)
        } catch (t: Throwable) {
            //ignore
        }
    }

    /**
     * Returns the id of the first configured scene, in config order, that matches both the current
     * page and the token, or null when there are no configs or no match. For example, a scene with
     * pages ["MainActivity"] and no tokens matches any token on MainActivity, while tokens ["a"]
     * with a null token fails the contains check and is skipped.
     */
    fun getCertScene(token: String?): String? {
        // The page name is read once, before the scenes are scanned, so every scene is compared
        // against the same value.
        val activityName = PermissionKeeperManager.pageGetter.invoke()
        return PermissionKeeperManager.configs?.scenes
            ?.firstOrNull { scene ->
                // 优先根据页面白名单匹配，为空或者命中 * 字符则表示全局化匹配
                (scene.pages.isEmpty() || scene.pages.contains(PAGE_WILDCARD)
                        ||scene.pages.contains(activityName))
                    // 再根据 token 标识匹配，为空则不校验
                    && if (scene.tokens.isNotEmpty()) scene.tokens.contains(token) else true
            }?.id
    }

    /**
     * Falls through three sources in order: the matching scene's hints, then the config-wide
     * hints, then permissionHintContentMap. An empty sceneId skips the scene step. A sceneId with
     * no matching scene, or a scene without this permission, also falls through.
     */
    fun getPermissionHintContent(permission: String, sceneId: String): String? {
        val hintFromScene = if (sceneId.isNotEmpty()) PermissionKeeperManager.configs?.scenes?.firstOrNull { it.id == sceneId }?.hints?.get(
            permission
        ) else null
        return hintFromScene ?: PermissionKeeperManager.configs?.hints?.get(permission) ?: PermissionKeeperManager.permissionHintContentMap[permission]
    }

    /**
     * Looks only in the manager's title map; returns null when the permission has no entry.
     */
    fun getPermissionHintTitle(permission: String): String? {
        return PermissionKeeperManager.permissionHintTitleMap[permission]
    }

    /**
     * Location, storage and media permissions share titles pairwise; any permission not listed
     * gets the generic management title.
     */
    fun getPermissionManagerPageTitle(permission: String): String {
        return when(permission) {
            Manifest.permission.ACCESS_FINE_LOCATION -> "位置授权"
            Manifest.permission.ACCESS_COARSE_LOCATION -> "位置授权"
            Manifest.permission.READ_PHONE_STATE -> "电话授权"
            Manifest.permission.READ_EXTERNAL_STORAGE -> "存储授权"
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> "存储授权"
            Manifest.permission.CAMERA -> "相机授权"
            Manifest.permission.RECORD_AUDIO -> "麦克风授权"
            Manifest.permission.READ_CONTACTS -> "联系人授权"
            Manifest.permission.WRITE_CONTACTS -> "联系人授权"
            Manifest.permission.READ_CALENDAR -> "日历授权"
            Manifest.permission.WRITE_CALENDAR -> "日历授权"
            Manifest.permission.ACTIVITY_RECOGNITION -> "运动健康权限"
            READ_MEDIA_AUDIO->"存储授权"
            READ_MEDIA_VIDEO->"存储授权"
            READ_MEDIA_IMAGES->"存储授权"
            else -> "权限管理"
        }
    }

    /**
     * The repo is opened with TMEnv.application; the context argument is not read. The flag is
     * stored under the raw permission string as its key.
     */
    fun setHasDeniedPermission(context: Context, permission: String, isDenied: Boolean) {
        if (kevaStore == null) {
            kevaStore = TimonFoundation.kvStore.getRepo(
                TMEnv.application, PERMISSION_PREFERENCE_NAME, MODE_MULTI_PROCESS
            )
        }
        kevaStore?.putBoolean(permission, isDenied)
    }

    /**
     * Returns false when nothing has been stored for this permission or when the repo could not be
     * obtained.
     */
    fun hasDeniedPermission(context: Context, permission: String): Boolean {
        if (kevaStore == null) {
            kevaStore = TimonFoundation.kvStore.getRepo(
                TMEnv.application, PERMISSION_PREFERENCE_NAME, MODE_MULTI_PROCESS
            )
        }
        return kevaStore?.getBoolean(permission, false) ?: false
    }

    /**
     * Passes an empty sceneId, so only config-wide hints and the manager's map count. Returns true
     * at the first permission that has a hint, and false for an empty array.
     */
    fun permissionsHaveHint(permissionArray: Array<String>): Boolean {
        permissionArray.forEach {
            if(getPermissionHintContent(it, "") != null) return true
        }
        return false
    }

    /**
     * Builds a new map on every call. Paired permissions such as read and write calendar map to
     * the same display name.
     */
    fun permissionToNameMap(): Map<String, String> {
        return mapOf(
            Manifest.permission.ACCESS_COARSE_LOCATION to "位置",
            Manifest.permission.ACCESS_FINE_LOCATION to "位置",
            Manifest.permission.READ_PHONE_STATE to "设备访问",
            Manifest.permission.CAMERA to "相机",
            Manifest.permission.RECORD_AUDIO to "麦克风",
            Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储空间/照片",
            Manifest.permission.READ_EXTERNAL_STORAGE to "存储空间/照片",
            Manifest.permission.READ_MEDIA_AUDIO to "存储空间/音频",
            Manifest.permission.READ_MEDIA_IMAGES to "存储空间/照片",
            Manifest.permission.READ_MEDIA_VIDEO to "存储空间/视频",
            Manifest.permission.READ_CALENDAR to "日历",
            Manifest.permission.WRITE_CALENDAR to  "日历",
            Manifest.permission.READ_CONTACTS to "通讯录",
            Manifest.permission.WRITE_CONTACTS to "通讯录",
            Manifest.permission.ACTIVITY_RECOGNITION to "运动健康")
    }

    /**
     * Only when both location permissions are present does this remove one occurrence of each from
     * the caller's list and return them, coarse first. With only one present, the list is left
     * unchanged and null is returned. For example, [CAMERA, FINE, COARSE] becomes [CAMERA] and
     * [COARSE, FINE] is returned.
     */
    fun rebuildLocationPermissionList(permissionList: MutableList<String>): List<String>? {
        val localPermissionList = mutableListOf<String>()

        return if (permissionList.indexOf(Manifest.permission.ACCESS_COARSE_LOCATION) != -1 &&
            permissionList.indexOf(Manifest.permission.ACCESS_FINE_LOCATION) != -1
        ) {
            permissionList.remove(Manifest.permission.ACCESS_COARSE_LOCATION)
            permissionList.remove(Manifest.permission.ACCESS_FINE_LOCATION)
            localPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            localPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            localPermissionList
        } else
            null
    }

    /**
     * Same pairing rule for calendar: both present means both are removed and returned, write
     * first; otherwise null and no change.
     */
    fun rebuildCalenderPermissionList(permissionList: MutableList<String>): List<String>? {
        val localPermissionList = mutableListOf<String>()

        return if (permissionList.indexOf(Manifest.permission.WRITE_CALENDAR) != -1 &&
            permissionList.indexOf(Manifest.permission.READ_CALENDAR) != -1
        ) {
            permissionList.remove(Manifest.permission.WRITE_CALENDAR)
            permissionList.remove(Manifest.permission.READ_CALENDAR)
            localPermissionList.add(Manifest.permission.WRITE_CALENDAR)
            localPermissionList.add(Manifest.permission.READ_CALENDAR)
            localPermissionList
        } else
            null

    }

    /**
     * Same pairing rule for contacts: both present means both are removed and returned, write
     * first; otherwise null and no change.
     */
    fun rebuildContactsPermissionList(permissionList: MutableList<String>): List<String>? {
        val localPermissionList = mutableListOf<String>()

        return if (permissionList.indexOf(Manifest.permission.WRITE_CONTACTS) != -1 &&
            permissionList.indexOf(Manifest.permission.READ_CONTACTS) != -1
        ) {
            permissionList.remove(Manifest.permission.WRITE_CONTACTS)
            permissionList.remove(Manifest.permission.READ_CONTACTS)
            localPermissionList.add(Manifest.permission.WRITE_CONTACTS)
            localPermissionList.add(Manifest.permission.READ_CONTACTS)
            localPermissionList
        } else
            null
    }

    // Groups the storage-related permissions; only returned when more than one of them is requested
    fun rebuildStoragePermissionList(permissionList: MutableList<String>): ArrayList<String>? {
        // Permissions are collected in this fixed order, whatever their order in the input.
        val localPermissionList = ArrayList<String>()
        if (permissionList.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE) != -1)
            localPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        if (permissionList.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1)
            localPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissionList.indexOf(Manifest.permission.READ_MEDIA_AUDIO) != -1)
            localPermissionList.add(Manifest.permission.READ_MEDIA_AUDIO)
        if (permissionList.indexOf(Manifest.permission.READ_MEDIA_VIDEO) != -1)
            localPermissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
        if (permissionList.indexOf(Manifest.permission.READ_MEDIA_IMAGES) != -1)
            localPermissionList.add(Manifest.permission.READ_MEDIA_IMAGES)

        // A single storage permission is not grouped: it stays in the caller's list and null is
        // returned. For example, [CAMERA, READ_EXTERNAL_STORAGE, READ_MEDIA_IMAGES] returns
        // [READ_EXTERNAL_STORAGE, READ_MEDIA_IMAGES] and leaves [CAMERA].
        return if (localPermissionList.size > 1) {
            for (permission in localPermissionList) {
                permissionList.remove(permission)
            }
            return localPermissionList
        } else
            null
    }


    @RequiresApi(Build.VERSION_CODES.M)
    fun reportPermissionResultAppLog(
        permissions: Array<out String>, grantResults: IntArray, activity: Activity?
    ) {
        // Any exception ends the loop silently; events already handed to the async thread for
        // earlier indices are still sent.
        try {
            val permissionSize = permissions.size
            val resultSize = grantResults.size
            // Nothing is reported when the arrays differ in length, are empty, or there is no
            // activity, because results are matched to permissions by index.
            if (permissionSize != resultSize || permissionSize <= 0 || activity == null) return

            for (index in permissions.indices) {
                // Each permission gets its own JSONObject, so each async task captures a separate
                // event that is not touched after hand-off.
                val metric = JSONObject()
                metric.put(PERMISSION_NAME, permissions[index])
                metric.put(CONTAINER_NAME, activity.javaClass.name)
                metric.put(
                    SCENE_SWITCH_STATUS,
                    PermissionKeeperManager.scenePermissionSwitch
                )
                metric.put(CONTAINER_DATA_NAME, activity.intent?.data?.toString())

                // The "url" extra is preferred and "surl" is the fallback. When both are null,
                // JSONObject.put with a null value leaves the key absent.
                val container_url_str = activity.intent?.extras?.getString("url")
                metric.put(
                    CONTAINER_URL_NAME,
                    container_url_str
                        ?: activity.intent?.extras?.getString("surl")
                )
                // Any result code other than PERMISSION_DENIED is reported as granted.
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a rationale still being showable means the user can be asked
                    // again (code 1). No rationale means the user declined further prompts (code
                    // 2).
                    if (TimonIgnoreApiCall.shouldShowRequestPermissionRationale(
                            activity, permissions[index]
                        )
                    ) {
                        // 再次申请框
                        metric.put(PERMISSION_RESULT, PERMISSION_DENIED)
                    } else {
                        // 拒绝且不再提醒框
                        metric.put(PERMISSION_RESULT, PERMISSION_DENIED_FOREVER)
                    }
                } else {
                    metric.put(
                        PERMISSION_RESULT, PERMISSION_GRANTED
                    )
                }
                // Reporting runs off the calling thread, typically the permission result callback.
                TMThreadUtils.async {
                    TMDataCollector.reportAppLog(
                        PERMISSION_RESULT_EVENT, metric, false
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun reportPermissionResultAppLog(
        permissions: Array<out String>, grantResults: IntArray, fragment: Fragment?
    ) {
        // Same flow as the Activity overload, except that container fields come from the
        // fragment's host activity. If that activity is null, those keys are left out instead of
        // the call returning early.
        try {
            val permissionSize = permissions.size
            val resultSize = grantResults.size
            if (permissionSize != resultSize || permissionSize <= 0 || fragment == null) return

            for (index in permissions.indices) {
                val metric = JSONObject()
                metric.put(PERMISSION_NAME, permissions[index])
                metric.put(CONTAINER_NAME, fragment.activity?.javaClass?.name)
                metric.put(
                    SCENE_SWITCH_STATUS,
                    PermissionKeeperManager.scenePermissionSwitch
                )
                val mActivity = (fragment as Fragment).activity
                metric.put(CONTAINER_DATA_NAME, mActivity?.intent?.data?.toString())

                val container_url_str = mActivity?.intent?.extras?.getString("url")
                metric.put(
                    CONTAINER_URL_NAME,
                    container_url_str
                        ?: mActivity?.intent?.extras?.getString("surl")
                )
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    // The rationale check is made through the fragment, not its host activity.
                    if (TimonIgnoreApiCall.shouldShowRequestPermissionRationaleByFragment(
                            fragment, permissions[index]
                        )
                    ) {
                        // 再次申请框
                        metric.put(PERMISSION_RESULT, PERMISSION_DENIED)
                    } else {
                        // 拒绝且不再提醒框
                        metric.put(PERMISSION_RESULT, PERMISSION_DENIED_FOREVER)
                    }
                } else {
                    metric.put(
                        PERMISSION_RESULT, PERMISSION_GRANTED
                    )
                }
                TMThreadUtils.async {
                    TMDataCollector.reportAppLog(
                        PERMISSION_RESULT_EVENT, metric, false
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    // Returns true as soon as any permission in the array needs a rationale
    @RequiresApi(Build.VERSION_CODES.M)
    fun shouldShowRequestPermissionRationale(
        activity: Activity,
        permissionArray: Array<out String>
    ): Boolean {
        // Stops at the first permission that needs a rationale; an empty array yields false.
        for (permission in permissionArray) {
            if (TimonIgnoreApiCall.shouldShowRequestPermissionRationale(
                    activity,
                    permission
                )
            ) return true
        }
        return false
    }

    // 相当于或溢出，任何一个或以上有false，结果为false，只有都true，结果为true
    @RequiresApi(Build.VERSION_CODES.M)
    fun checkSelfPermission(activity: Activity, permissionArray: Array<out String>): Int {
        // Returns at the first denied permission, and an empty array yields GRANTED. Only
        // PERMISSION_DENIED counts as a failure, so any other value returned by the hook passes.
        for (permission in permissionArray) {
            if (activityCheckSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED
            }
        }
        return PackageManager.PERMISSION_GRANTED
    }

    private fun activityCheckSelfPermission(activity: Activity, permission: String): Int {
        // The check is routed through HeliosApiHook.preInvoke with the Activity method name and
        // its JVM descriptor, so the hook can observe the call or replace its result.
        val result = HeliosApiHook().preInvoke(
            102608,
            "android/app/Activity",
            "checkSelfPermission",
            activity,
            arrayOf(permission),
            "int",
            ExtraInfo(false, "(Ljava/lang/String;)I")
        )

        // When intercepted, the hook's returnValue is cast to Int and used in place of the real
        // check; otherwise Activity.checkSelfPermission runs.
        if (result.isIntercept) {
            return result.returnValue as Int
        } else {
            return activity.checkSelfPermission(permission)
        }
    }

}
